package com.zentavo.mobile.webui.handler;

/**
 * 页面要打开新链接时调用；返回 true 表示已自行处理，WebView 不再加载
 */
public interface OpenUrlHandler {
    /**
     * Returning false lets the WebView load the url itself. Implementations may throw.
     */
    boolean handle(String url) throws Exception;
}
