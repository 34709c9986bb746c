/*
 * Builds the payment sheet from SGPayParams (product, price, voucher state and the payment ways
 * the params leave open) and routes a tap to a web cashier page for alipay, weixin or lakala, to
 * UPPaySDK, or to a coupon web page. The handedOver flag decides who ends the pay flow: a dismiss
 * without hand-over reports finishPayProcess(-1), while handOver sets the flag before dismissing
 * so the chosen way reports the end instead. PayWebDialog reports finishPayProcess(0) when it
 * closes, but only if it was given a listener; the coupon page gets none. getInstance keeps one
 * sheet in a static field and closes the previous one, which ends that sheet's flow.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zentavo.game.sdk.SGPayParams;
import com.zentavo.mobile.ZentaVoCallBackListener;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.uppay.UPPaySDK;
import com.zentavo.mobile.utils.Util;
import com.zentavo.sdk.net.service.BaseService;

/**
 * 支付面板：商品、金额、代金券和服务端开启的支付方式。选中一种方式后面板关闭，订单交给该方式；
 * 直接关闭面板即玩家取消，结束支付流程 finishPayProcess(-1)。
 */
public class SGPayDialog extends Dialog implements View.OnClickListener {

    /**
     * Latest sheet from getInstance; onDismiss clears it only if it still points at the dismissed
     * dialog, so a newer sheet is not lost.
     */
    private static SGPayDialog instance;

    private Activity mActivity;
    private ZentaVoCallBackListener.OnPayProcessListener mListener;
    private SGPayParams mParams;
    // 已交给某种支付方式时，关闭面板不再结束流程，由该方式结束
    private boolean handedOver = false;

    private View alipayLayout;
    private View wechatLayout;
    private View uppayLayout;
    private View lakalaLayout;
    private TextView voucherText;

    /**
     * Only stores the activity, listener and params; the view fields stay null until onCreate runs
     * on the first show.
     */
    public SGPayDialog(Activity activity, ZentaVoCallBackListener.OnPayProcessListener listener, SGPayParams params) {
        super(activity, SGR.style.sg_LoginDialog);
        mActivity = activity;
        mListener = listener;
        mParams = params;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A sheet replaced through getInstance must not clear the field that already holds
                // its successor.
                if (instance == SGPayDialog.this) {
                    instance = null;
                }
                // Closing through the close button, the back key or a getInstance replacement
                // counts as a cancel and reports -1; the listener is called without a null check,
                // so it must be non-null.
                if (!handedOver) {
                    mListener.finishPayProcess(-1);
                }
            }
        });
    }

    public static SGPayDialog getInstance(Activity activity, ZentaVoCallBackListener.OnPayProcessListener listener, SGPayParams params) {
        // An earlier sheet that is still showing is closed; unless it had handed over, its own
        // listener receives finishPayProcess(-1).
        if (instance != null) {
            instance.dismiss();
        }
        instance = new SGPayDialog(activity, listener, params);
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SGR.layout.sg_pay_frame_zentavo);
        // Outside touches do not close the sheet, but the back key still can, and that counts as a
        // cancel.
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(SGR.id.sg_pay_gamename_zentavo)).setText("商品：" + mParams.getProductName());
        ((TextView) findViewById(SGR.id.sg_pay_paymoney_zentavo)).setText("金额：" + mParams.getPrice() + "元");
        // Also fills voucherText, which onClick compares views against.
        initVoucher();

        // 顺序同服务端下发：支付宝、微信、云闪付、拉卡拉
        alipayLayout = initWay(SGR.id.sg_pay_zentavo_layout_alipay, SGR.id.sg_pay_zentavo_layout_alipay_discount,
                mParams.getHideAlipay(), mParams.getAlipayHotText());
        // initWay returns each row even when it is hidden, so onClick can match it by identity; a
        // row hidden by a 0 value gets no click listener and so never reaches onClick.
        wechatLayout = initWay(SGR.id.sg_pay_zentavo_layout_wechat, SGR.id.sg_pay_zentavo_layout_wechat_discount,
                mParams.getHideWx(), mParams.getWechatPayHotText());
        uppayLayout = initWay(SGR.id.sg_pay_zentavo_layout_uppay, SGR.id.sg_pay_zentavo_layout_uppay_hot_text,
                mParams.getHideUPPay(), mParams.getYSFPayHotText());
        lakalaLayout = initWay(SGR.id.sg_pay_zentavo_layout_lakala, SGR.id.sg_pay_zentavo_layout_lakala_hot_text,
                mParams.getHideLakalaPay(), mParams.getLakalaHotText());

        // Only the close button is matched by id in onClick; all other views are matched by
        // identity.
        findViewById(SGR.id.sg_zentavo_dialog_title_bar_button_close).setOnClickListener(this);
    }

    /**
     * status "0" 没有代金券，"2" 有可用代金券（按实付金额支付），其他为有券但不可用
     */
    private void initVoucher() {
        // The real-pay line starts at the list price and only status "2" replaces it with
        // getRealPay; for example price 30 with a usable coupon shows the params' real-pay amount
        // instead of 30.
        voucherText = (TextView) findViewById(SGR.id.sg_pay_voucher_zentavo);
        TextView realMoneyText = (TextView) findViewById(SGR.id.sg_pay_realmoney_zentavo);
        String status = mParams.getStatus();
        realMoneyText.setText("实付：" + mParams.getPrice() + "元");
        // An empty status or "0" hides the voucher line, leaves it without a click listener and
        // skips the coupon link.
        if (TextUtils.isEmpty(status) || "0".equals(status)) {
            voucherText.setVisibility(View.GONE);
            return;
        }
        if ("2".equals(status)) {
            voucherText.setText("代金券：" + mParams.getCouponTitle());
            realMoneyText.setText("实付：" + mParams.getRealPay() + "元");
        } else {
            voucherText.setText("代金券：暂无可用");
        }
        // The voucher line becomes tappable only when a coupon URL exists, in both the usable and
        // the unusable coupon states.
        if (!TextUtils.isEmpty(mParams.getCouponUrl())) {
            voucherText.setOnClickListener(this);
        }
    }

    /**
     * Hides the row when open is 0; otherwise makes the row clickable and shows hotText in its
     * badge view, hiding that view when hotText is empty. The row is returned in both cases.
     */
    private View initWay(int layoutId, int hotTextId, int open, String hotText) {
        View layout = findViewById(layoutId);
        if (open == 0) {
            layout.setVisibility(View.GONE);
            return layout;
        }
        layout.setOnClickListener(this);
        TextView hotTextView = (TextView) findViewById(hotTextId);
        if (TextUtils.isEmpty(hotText)) {
            hotTextView.setVisibility(View.GONE);
        } else {
            hotTextView.setText(hotText);
        }
        return layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SGR.id.sg_zentavo_dialog_title_bar_button_close) {
            dismiss();
        } else if (v == alipayLayout) {
            payByWeb(SGR.layout.sg_web_recharge, SGR.id.sg_web_recharge, "alipay");
        } else if (v == wechatLayout) {
            payByWeb(SGR.layout.sg_web_recharge, SGR.id.sg_web_recharge, "weixin");
        } else if (v == lakalaLayout) {
            payByWeb(SGR.layout.sg_lakala_webview, SGR.id.lakala_webview, "lakala");
        } else if (v == uppayLayout) {
            // The flag is set and the sheet dismissed before startPay, so this dismiss does not
            // report -1; UPPaySDK receives the listener instead.
            handOver();
            UPPaySDK.getInstance().startPay(mParams.getOrderID(), mListener);
        } else if (v == voucherText) {
            String couponUrl = mParams.getCouponUrl();
            // Appends the common params with the right separator: a URL without '?' gets '?', one
            // that already has a query gets '&', so .../c?a=1 becomes .../c?a=1&<common params>.
            couponUrl = couponUrl + (couponUrl.contains("?") ? "&" : "?") + Util.getCommonParams(mActivity);
            // Opened without a listener, so closing the coupon page does not end the pay flow and
            // the sheet stays open underneath.
            new PayWebDialog(mActivity, SGR.layout.sg_web_recharge, SGR.id.sg_web_recharge, couponUrl, null).show();
        }
    }

    /**
     * 服务端收银页：订单号、支付方式、公共参数，使用代金券时带 coupon_id
     */
    private void payByWeb(int layoutId, int webViewId, String way) {
        // For example, way alipay gives <domain>/sdk/pay/h5Pay?orderid=<order
        // id>&way=alipay&<common params>.
        String url = BaseService.ZENTAVO_DOMAIN + "/sdk/pay/h5Pay?orderid=" + mParams.getOrderID() + "&way=" + way
                + "&" + Util.getCommonParams(mActivity);
        // coupon_id is added only for status "2", the same usable-voucher case in which
        // initVoucher shows the real-pay amount.
        if ("2".equals(mParams.getStatus())) {
            url += "&coupon_id=" + mParams.getCouponId();
        }
        // The regex replaces each token= value, up to the next '&', with *** before the URL is
        // logged.
        SGLog.i("pay url: " + url.replaceAll("token=[^&]*", "token=***"));
        // Hand-over comes before the web page opens, so from here only PayWebDialog reports the
        // end of the flow, with 0.
        handOver();
        new PayWebDialog(mActivity, layoutId, webViewId, url, mListener).show();
    }

    private void handOver() {
        handedOver = true;
        dismiss();
    }

    /**
     * 支付网页。支付宝、微信的 scheme 交给系统打开；关闭网页时若带有 listener 即结束支付流程。
     */
    public static class PayWebDialog extends Dialog implements View.OnClickListener {

        private Activity mActivity;
        /**
         * Used in onCreate: layoutId as the content view and webViewId to find the WebView inside
         * it.
         */
        private int layoutId;
        private int webViewId;
        private String url;

        public PayWebDialog(Activity activity, int layoutId, int webViewId, String url,
                            final ZentaVoCallBackListener.OnPayProcessListener listener) {
            super(activity, SGR.style.sg_LoginDialog);
            mActivity = activity;
            this.layoutId = layoutId;
            this.webViewId = webViewId;
            this.url = url;
            // Only pay pages pass a listener; for them any close, including the back key, reports
            // finishPayProcess(0) regardless of what happened on the page.
            if (listener != null) {
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.finishPayProcess(0);
                    }
                });
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(layoutId);
            // Full-screen window that covers the activity underneath.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setCanceledOnTouchOutside(false);

            final View progress = findViewById(SGR.id.sg_web_load_progress);
            WebView webView = (WebView) findViewById(webViewId);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links starting with alipay or weixin go to another app through ACTION_VIEW
                    // and are kept out of the WebView; if starting that app fails, the error is
                    // only printed and the page stays where it was. Every other URL loads in the
                    // WebView.
                    if (!TextUtils.isEmpty(url) && (url.startsWith("alipay") || url.startsWith("weixin"))) {
                        try {
                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mActivity.startActivity(it);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The spinner is hidden after the first finished page and is not shown again
                    // on later navigations.
                    progress.setVisibility(View.GONE);
                }
            });
            findViewById(SGR.id.sg_web_recharge_close).setOnClickListener(this);
            // Loaded after the client is set, so redirects from the first page already pass
            // through shouldOverrideUrlLoading.
            webView.loadUrl(url);
        }

        @Override
        public void onClick(View v) {
            // Only the close button is wired to this listener, so any click here closes the page.
            dismiss();
        }
    }
}
