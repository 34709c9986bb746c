/*
 * Mutable holder for one login session, filled through setters and read through getters; nothing
 * here checks the values.
 */
package com.zentavo.sdk.net.model;

/**
 * 登录会话
 */
public class LoginReturn {
    private String uid;
    private String uname;
    private String token;
    private int age;
    private String bindPhone;
    private boolean enterGame;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 0 表示未实名
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * 是否绑定手机："1" 已绑定，"0" 未绑定
     */
    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public boolean isEnterGame() {
        return enterGame;
    }

    public void setEnterGame(boolean enterGame) {
        this.enterGame = enterGame;
    }

    @Override
    public String toString() {
        // The token field is left out of this text, so logging the object does not print it.
        return "LoginReturn{uid='" + uid + "', uname='" + uname + "', age=" + age + ", bindPhone='" + bindPhone + "', enterGame=" + enterGame + "}";
    }
}
