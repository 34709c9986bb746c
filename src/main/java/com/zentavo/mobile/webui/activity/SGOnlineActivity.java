/*
 * Opens a customer-service link taken from the qqUrl extra, or from 53Url when qqUrl is absent.
 * http and https links load in this activity's WebView. Any other scheme is handed to the system
 * with ACTION_VIEW, and the activity finishes at once. Back steps through web history before
 * closing.
 */
package com.zentavo.mobile.webui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGVoucherDialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.ToastUtils;

/**
 * 在线客服：extra "qqUrl"（QQ 客服链接）或 "53Url"（网页客服）。
 * 非 http(s) 链接直接交给系统（QQ）打开，网页在本页打开
 */
public class SGOnlineActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SGR.init(this);
        String url = getIntent().getStringExtra("qqUrl");
        // An empty qqUrl, not only a missing one, also triggers the fallback.
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("53Url");
        }
        SGLog.i("online service url: " + url);
        if (TextUtils.isEmpty(url)) {
            // With neither extra set there is nothing to show, so the activity closes without
            // inflating a layout and webView stays null.
            finish();
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                ToastUtils.toastShow(this, "无法打开客服");
            }
            finish();
            return;
        }
        setContentView(SGR.layout.sg_online);
        webView = (WebView) findViewById(SGR.id.sg_online_webview);
        SGVoucherDialog.initWebView(this, webView, null, null);
        findViewById(SGR.id.sg_online_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // webView is null when onCreate returned early, hence the check.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
