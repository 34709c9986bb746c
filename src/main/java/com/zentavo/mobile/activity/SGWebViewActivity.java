/*
 * Full-screen web page Activity. onCreate inflates the layout through SGR, sets up the WebView
 * with SGVoucherDialog.initWebView, and wires the back image to finish. It then loads the url
 * extra.
 */
package com.zentavo.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGVoucherDialog;
import com.zentavo.mobile.log.SGLog;

/**
 * 全屏打开 intent 中 "url" 指定的网页（如绑定微信页）
 */
public class SGWebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SGR.init(this);
        setContentView(SGR.layout.sg_webview);
        webView = (WebView) findViewById(SGR.id.webviewxx);
        SGVoucherDialog.initWebView(this, webView, (ProgressBar) findViewById(SGR.id.sg_web_load_progress), null);
        findViewById(SGR.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("url");
        SGLog.i("web activity url: " + url);
        // Without a url the screen closes at once instead of showing a blank page.
        if (url == null) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back moves through the page history first, and leaves the Activity only when no history
        // is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // webView is null only if onCreate did not reach its assignment.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
