/*
 * Callback that receives the URL of a finished page and may throw any exception.
 */
package com.zentavo.mobile.webui.handler;

/**
 * 页面加载完成时调用
 */
public interface PageDoneHandler {
    void handle(String url) throws Exception;
}
