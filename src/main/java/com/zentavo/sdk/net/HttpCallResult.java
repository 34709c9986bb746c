package com.zentavo.sdk.net;

/**
 * 一次 HTTP 请求的结果：状态码与响应文本
 */
public class HttpCallResult {
    /**
     * state defaults to 0 and result to null until assigned.
     */
    public int state;
    public String result;
}
