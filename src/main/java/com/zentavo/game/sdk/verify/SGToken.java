/*
 * Login token bean holding a success flag, the token string, a numeric user ID and a username,
 * with plain getters and setters.
 */
package com.zentavo.game.sdk.verify;

/**
 * 登录成功后交给游戏的令牌
 */
public class SGToken {
    private boolean suc;
    private String token;
    private int userID;
    private String username;

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // The token string is left out of the printed form, so logging this object does not write
        // the token.
        return "SGToken{suc=" + suc + ", userID=" + userID + ", username='" + username + "'}";
    }
}
