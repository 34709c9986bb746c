/*
 * Mutable bean for role data reported by the game: a data type, server and role identity, level,
 * currency, power, VIP and a free-form extension. Each field has a plain getter and setter with no
 * validation. Most values are held as strings, so numeric-looking ones such as roleLevel and
 * moneyNum pass through unparsed, and only power is a long. toString prints every field for
 * logging.
 */
package com.zentavo.game.sdk;

/**
 * 游戏上报的角色数据
 */
public class SGUserExtraData {
    /**
     * Plain int with no range check. It stays 0 if setDataType is never called.
     */
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String moneyNum;
    /**
     * The only numeric field besides dataType. It defaults to 0 when unset, while the string
     * fields default to null.
     */
    private long power;
    private String vip;
    private String extension;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // Fields are joined unquoted, so a null field prints as the word null and an empty one
        // prints nothing after the equals sign.
        return "SGUserExtraData{" +
                "dataType=" + dataType +
                ", serverID=" + serverID +
                ", serverName=" + serverName +
                ", roleID=" + roleID +
                ", roleName=" + roleName +
                ", roleLevel=" + roleLevel +
                ", moneyNum=" + moneyNum +
                ", power=" + power +
                ", vip=" + vip +
                ", extension=" + extension +
                '}';
    }
}
