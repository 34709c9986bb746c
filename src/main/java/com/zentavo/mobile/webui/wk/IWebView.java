/*
 * Abstracts the game container's web view so callers can load URLs or scripts, hook link opening
 * and page completion, and expose a JS bridge object. It also lets callers forward activity pause
 * and resume and trigger a reload.
 */
package com.zentavo.mobile.webui.wk;

import com.zentavo.mobile.webui.handler.OpenUrlHandler;
import com.zentavo.mobile.webui.handler.PageDoneHandler;
import com.zentavo.mobile.webui.wk.view.WebViewJsInterface;

/**
 * H5 容器的 WebView 接口
 */
public interface IWebView {

    /**
     * 加载链接；"javascript:" 开头的按脚本在当前页执行
     */
    void load(String url);

    void setOpenUrlHandler(OpenUrlHandler handler);

    void setPageDoneHandler(PageDoneHandler handler);

    /**
     * 注册 JS 接口，页面中的名称由实现决定（SGWebview 为 window.sgsdk）
     */
    void addJavascriptInterface(WebViewJsInterface jsInterface);

    void onResume();

    void onPause();

    void sgReload();
}
