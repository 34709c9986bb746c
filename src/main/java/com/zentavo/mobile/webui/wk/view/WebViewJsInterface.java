/*
 * Lists the SDK actions a game page can invoke: payment, role reporting, refresh and reload,
 * login, relogin and logout, customer-service links, extended role data and logging.
 */
package com.zentavo.mobile.webui.wk.view;

/**
 * H5 游戏页通过 JS 调用的 SDK 接口
 */
public interface WebViewJsInterface {

    /**
     * Every payment and role field arrives as a string, exactly as passed from the page.
     */
    void pay(String buyNum, String coinNum, String extension, String price, String productId, String productName,
             String productDesc, String roleId, String roleLevel, String roleName, String serverId, String serverName, String vip);

    void playerInfo(String serverId, String serverName, String roleId, String roleName);

    void sgRefreshGame();

    void sgSubmitExtendData(String roleData);

    void sgQQOnline(String url);

    void sg53Online(String url);

    void sgLogin();

    void sgPrintLog(String info);

    void sgReload();

    void sgReLogin();

    void sgLogout();
}
