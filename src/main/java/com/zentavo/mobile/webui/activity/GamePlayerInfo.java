/*
 * Holds a player's server and role identifiers and names as plain strings. Only setters exist, so
 * nothing in this class reads the values back.
 */
package com.zentavo.mobile.webui.activity;

/**
 * H5 传来的玩家区服与角色信息
 */
public class GamePlayerInfo {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
