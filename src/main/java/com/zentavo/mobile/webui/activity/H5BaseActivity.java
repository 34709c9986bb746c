/*
 * Hosts the game page by inflating a layout that holds the SG web view, a progress bar and a
 * background view, and it ties page-load progress to the bar. Other code reaches the three views
 * through the getters, and the web view is exposed only as IWebView.
 */
package com.zentavo.mobile.webui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.custom.SGWebview;
import com.zentavo.mobile.webui.wk.IWebView;

/**
 * H5 游戏容器：全屏 WebView，上面盖着加载前的背景和页面加载进度条
 */
public class H5BaseActivity extends Activity {

    private SGWebview webview;
    private ProgressBar progressBar;
    private View background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before the SGR.layout and SGR.id lookups below.
        SGR.init(this);
        setContentView(SGR.layout.sg_webview_layout);
        webview = findViewById(SGR.id.webviewxx);
        progressBar = findViewById(SGR.id.progress_bar);
        background = findViewById(SGR.id.background);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows while progress is under 100 and hides at 100; for example, 40
                // shows the bar at 40.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public IWebView getWebview() {
        return webview;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public View getBackground() {
        return background;
    }
}
