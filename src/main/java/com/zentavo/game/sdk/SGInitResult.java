/*
 * Pairs a numeric init code with its message. Both are set only in the constructor and have no
 * setters.
 */
package com.zentavo.game.sdk;

/**
 * 初始化结果
 */
public class SGInitResult {
    private int code;
    private String msg;

    public SGInitResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
