package com.zentavo.mobile.dialog.hongbao;

/**
 * 客服页面注入为 window.sghongbao 的 JS 接口
 */
public interface SGHongbaoContactJsBridge {
    /**
     * Called by the contact page's script to close that page.
     */
    void closeContact();
}
