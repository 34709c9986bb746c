/*
 * Applies one fixed set of WebView settings and returns the same instance, so a view can be
 * configured and used in one expression. JavaScript and DOM storage are on, pages are fitted to
 * the screen width, caching is off, and a plain WebViewClient keeps link navigation inside the
 * view.
 */
package com.zentavo.mobile.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SDK 内网页的通用设置
 */
public class WebViewUtils {

    public static WebView init(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }
}
