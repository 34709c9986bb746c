/*
 * Shows one of three agreement pages in an embedded WebView with a matching title. The page is
 * picked by type and the dialog theme by style. Every click wired to it simply dismisses the
 * dialog.
 */
package com.zentavo.mobile.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.log.SGLog;

/**
 * 协议页：type 0 游戏服务协议，1 隐私政策，2 儿童隐私协议；style "red" 用红色主题。
 */
public class SGRegisterAgreementDialog extends Dialog implements View.OnClickListener {
    private static final String[] PAGES = {"service", "privacy", "children_privacy"};
    private static final String[] TITLES = {"游戏服务协议", "隐私政策", "儿童隐私协议"};

    public SGRegisterAgreementDialog(Activity activity, int type, String style, String from) {
        super(activity, "red".equals(style) ? SGR.style.sg_LoginDialog_red : SGR.style.sg_LoginDialog);
        // Out-of-range types fall back to the service page; for example, type 3 or -1 both load
        // index 0.
        if (type < 0 || type >= PAGES.length) {
            type = 0;
        }
        // The game id comes from SGHttpUtils.getIntFromMateData under the key ZENTAVO_GAME_ID and
        // is appended as the game_id query value.
        String url = "https://files.game-portal.example/web/" + PAGES[type] + ".html?game_id="
                + SGHttpUtils.getIntFromMateData(activity, "ZENTAVO_GAME_ID");
        SGLog.i("协议(" + from + ")：" + url);
        View view = LayoutInflater.from(activity).inflate(SGR.layout.sg_register_agreement, null);
        ((TextView) view.findViewById(SGR.id.sg_dialog_title_bar_text)).setText(TITLES[type]);
        view.findViewById(SGR.id.sg_dialog_title_bar_button_left).setOnClickListener(this);
        view.findViewById(SGR.id.text_agreement_agreem).setOnClickListener(this);
        WebView webView = view.findViewById(SGR.id.sg_webview_register_agreement);
        // A plain WebViewClient keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
