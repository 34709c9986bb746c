/*
 * WebView that turns on JavaScript and DOM storage in init, which every constructor calls, and
 * installs a client that passes navigations and page-finished events to the handlers set through
 * the IWebView methods. load moves to the main thread if needed, then either evaluates a
 * "javascript:" URL as script or loads it as a page. sgReload always posts the reload. Exceptions
 * thrown by the handlers are logged and are not passed into the WebView callbacks.
 */
package com.zentavo.mobile.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.webui.handler.OpenUrlHandler;
import com.zentavo.mobile.webui.handler.PageDoneHandler;
import com.zentavo.mobile.webui.wk.IWebView;
import com.zentavo.mobile.webui.wk.view.WebViewJsInterface;

/**
 * SDK 的 WebView：开启脚本与本地存储，把跳转交给 OpenUrlHandler，页面完成通知 PageDoneHandler
 */
public class SGWebview extends WebView implements IWebView {

    /**
     * H5 页面调用 SDK 时使用的对象名：window.sgsdk.sgLogin() 等
     */
    public static final String JS_NAME = "sgsdk";

    private OpenUrlHandler openUrlHandler;
    private PageDoneHandler pageDoneHandler;

    public SGWebview(Context context) {
        super(context);
        init();
    }

    public SGWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SGWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns the handler's verdict, where true means the handler took the URL and the
                // WebView won't load it. With no handler, or when the handler throws, false lets
                // the WebView load the URL itself.
                if (openUrlHandler != null) {
                    try {
                        return openUrlHandler.handle(url);
                    } catch (Exception e) {
                        SGLog.e("OpenUrlHandler error:" + e.getMessage());
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageDoneHandler != null) {
                    try {
                        pageDoneHandler.handle(url);
                    } catch (Exception e) {
                        SGLog.e("PageDoneHandler error:" + e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void load(final String url) {
        // Off the main thread, the call reposts itself to this view's queue and returns; the rerun
        // finds the main looper and continues. Example: "javascript:foo()" becomes
        // evaluateJavascript("foo()") with no result callback.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    load(url);
                }
            });
            return;
        }
        if (url != null && url.startsWith("javascript:")) {
            evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            loadUrl(url);
        }
    }

    @Override
    public void setOpenUrlHandler(OpenUrlHandler handler) {
        this.openUrlHandler = handler;
    }

    @Override
    public void setPageDoneHandler(PageDoneHandler handler) {
        this.pageDoneHandler = handler;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(WebViewJsInterface jsInterface) {
        // Exposes the object to page script as window.sgsdk.
        addJavascriptInterface(jsInterface, JS_NAME);
    }

    @Override
    public void sgReload() {
        // Always posted, so even on the main thread the reload runs after the current work.
        post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }
}
