/*
 * Shows a URL in a WebView prepared by SGVoucherDialog.initWebView, with a close button, and a
 * back key that steps back through the page history first. getInstance keeps one dialog in a
 * static field and reuses it while the activity, URL and outside-close setting all match. The page
 * loads in onStart, so every show of a reused dialog loads the URL again.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.mobile.log.SGLog;

/**
 * 活动 / 问卷 / VIP / 社区 / 运营弹窗共用的网页弹窗；outsideClose 为 true 时点窗外可关闭
 */
public class SGUnionWebViewDialog extends SGSmallDialog {

    /**
     * Replaced whenever getInstance is called with a different key and not cleared on dismiss, so
     * a closed dialog can be returned and shown again.
     */
    private static SGUnionWebViewDialog instance;

    private final String url;
    private final boolean outsideClose;
    private WebView webView;
    private View closeView;

    public SGUnionWebViewDialog(Activity activity, String url) {
        // This public constructor always uses outsideClose false and leaves the static instance
        // untouched.
        this(activity, url, false);
    }

    private SGUnionWebViewDialog(Activity activity, String url, boolean outsideClose) {
        super(activity);
        this.url = url;
        this.outsideClose = outsideClose;
    }

    /**
     * 同一 activity、地址与关闭方式时复用已有弹窗，否则关掉旧的再新建
     */
    public static SGUnionWebViewDialog getInstance(Activity activity, String url, boolean outsideClose) {
        if (instance == null || instance.getActivity() != activity || !TextUtils.equals(instance.url, url)
                || instance.outsideClose != outsideClose) {
            // The old dialog is closed only if it is showing; a hidden one is just replaced.
            if (instance != null && instance.isShowing()) {
                instance.dismiss();
            }
            instance = new SGUnionWebViewDialog(activity, url, outsideClose);
        }
        return instance;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(SGR.layout.sg_webview, null);
    }

    @Override
    protected void initView(View view) {
        closeView = view.findViewById(SGR.id.img_back);
        webView = (WebView) view.findViewById(SGR.id.webviewxx);
        closeView.setOnClickListener(this);
        // No title view is passed, so page titles are never shown in this dialog.
        SGVoucherDialog.initWebView(getActivity(), webView, (ProgressBar) view.findViewById(SGR.id.sg_web_load_progress), null);
    }

    @Override
    protected void update(View view) {
        // Outside touches close the dialog only when outsideClose is true.
        setCanceledOnTouchOutside(outsideClose);
    }

    @Override
    protected void onStart() {
        // Calls the base class's two-argument onStart instead of super.onStart(); the base outside
        // listener is added only for dialogs with outsideClose.
        onStart(0.9, 0.85);
        if (outsideClose) {
            setOnOutSideListener();
        }
        SGLog.i("union web dialog url: " + url);
        // Runs on every onStart, so showing a reused dialog again reloads the page from url.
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
        // Back walks the page history and falls through to the normal back handling only on the
        // first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
