/*
 * Shows a URL in a WebView under a header that holds either the given title or, when none is
 * given, the page's own title. getInstance keeps one dialog per activity, URL and title in a
 * static field; the page loads on each onStart, and the back key steps through the page history
 * first. initWebView is the shared WebView setup that SGUnionWebViewDialog also uses.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.WebViewUtils;

/**
 * 优惠券 / 抽奖 / 公告等网页弹窗；title 为空时标题取网页自己的标题
 */
public class SGVoucherDialog extends SGSmallDialog {

    /**
     * Replaced when getInstance gets a different activity, URL or title, and not cleared on
     * dismiss.
     */
    private static SGVoucherDialog instance;

    private final String url;
    private final String title;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleText;
    private View closeView;

    public SGVoucherDialog(Activity activity, String url) {
        // A null title makes the header follow the page's own title.
        this(activity, url, null);
    }

    private SGVoucherDialog(Activity activity, String url, String title) {
        super(activity);
        this.url = url;
        this.title = title;
    }

    /**
     * 同一 activity 同一地址时复用已有弹窗，否则关掉旧的再新建
     */
    public static SGVoucherDialog getInstance(Activity activity, String url, String title) {
        // Any change in activity, URL or title builds a new dialog; for example, the same URL with
        // a new title replaces the old dialog.
        if (instance == null || instance.getActivity() != activity || !TextUtils.equals(instance.url, url)
                || !TextUtils.equals(instance.title, title)) {
            if (instance != null && instance.isShowing()) {
                instance.dismiss();
            }
            instance = new SGVoucherDialog(activity, url, title);
        }
        return instance;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(SGR.layout.sg_voucher_dialog, null);
    }

    @Override
    protected void initView(View view) {
        titleText = (TextView) view.findViewById(SGR.id.text_voucher_title);
        closeView = view.findViewById(SGR.id.img_back);
        progressBar = (ProgressBar) view.findViewById(SGR.id.sg_web_load_progress);
        webView = (WebView) view.findViewById(SGR.id.webviewxx);
        closeView.setOnClickListener(this);
        // Page titles reach titleText only when no fixed title was given, so a fixed title is
        // never overwritten.
        initWebView(getActivity(), webView, progressBar, TextUtils.isEmpty(title) ? titleText : null);
    }

    @Override
    protected void update(View view) {
        // With an empty title the header keeps the layout's text until the page reports a title.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    @Override
    protected void onStart() {
        // The outside listener is always added here, unlike SGUnionWebViewDialog, where it depends
        // on outsideClose.
        onStart(0.9, 0.8).setOnOutSideListener();
        SGLog.i("voucher dialog url: " + url);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * SDK 网页窗口的通用设置：http(s) 在页内打开，其他协议（支付、QQ 等）交给系统；
     * 进度显示在 progressBar，titleText 不为空时显示网页标题
     */
    public static void initWebView(final Activity activity, WebView webView, final ProgressBar progressBar, final TextView titleText) {
        WebViewUtils.init(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Plain http and https links stay in the WebView; any other scheme goes to the
                // system, and the WebView does not load it even when no app can open it.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    SGLog.e("no app for url: " + url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // progressBar may be null. At 100 the bar hides and below 100 it shows again, so
                // it reappears for each new page load.
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles starting with http, such as a bare page address, are ignored, so the
                // header keeps its last text.
                if (titleText != null && title != null && !title.startsWith("http")) {
                    titleText.setText(title);
                }
            }
        });
    }
}
