/*
 * Decides what the player sees before login. show() stores the activity and the login flag in the
 * shared instance, then asks SystemService for the notice on a pool thread. onSGRequestFinished
 * parses the reply into a list of page URLs and moves to the UI thread. There, an empty list opens
 * the login dialog at once, and a non-empty one opens a non-cancelable WebView dialog that steps
 * through the pages. Dismissing that dialog destroys the WebView and opens the login dialog, so
 * each path ends at login.
 */
package com.zentavo.mobile.gamenotice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentavo.mobile.ZentaVoCallBackListener;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGLoginDialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.service.SystemService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录前公告：服务器有公告（data.status==1）时逐条显示 url_arr 中的页面，关闭后打开登录窗口。
 */
public class SGShowGameNotice implements SGRequestCallback {
    /**
     * Created lazily by getInstance. mActivity and isFromSG are overwritten on each show() and
     * read later by the request callback and the dialogs.
     */
    private static SGShowGameNotice instance;
    private Activity mActivity;
    private boolean isFromSG;
    /**
     * Set by onSGRequestFinished and read on the pool thread right after getNotice returns. It is
     * volatile so that a write from another thread is seen there.
     */
    private volatile boolean isAnswered;

    public static SGShowGameNotice getInstance() {
        if (instance == null) {
            instance = new SGShowGameNotice();
        }
        return instance;
    }

    public void show(final Activity activity, boolean isFromSG, ZentaVoCallBackListener.OnLoginProcessListener listener) {
        mActivity = activity;
        this.isFromSG = isFromSG;
        if (listener != null) {
            // A null listener keeps whatever static login listener is already registered.
            ZentaVoCallBackListener.mOnLoginProcessListener = listener;
        }
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Reset before each request so that an answer from an earlier show() does not
                // suppress this call's fallback.
                isAnswered = false;
                SystemService.getInstance().getNotice(activity, "flagGameNotice", SGShowGameNotice.this);
                // 请求失败时不会回调，直接进入登录
                if (!isAnswered) {
                    onSGRequestFinished("flagGameNotice", null);
                }
            }
        });
    }

    @Override
    public void onSGRequestFinished(String flag, Object result) {
        isAnswered = true;
        final List<String> urls = new ArrayList<>();
        try {
            // With the null result from the fallback, result.toString() throws. The catch below
            // logs it and the list stays empty, which leads to the login dialog.
            JSONObject noticeObject = new JSONObject(result.toString());
            // Only code 0 with data.status 1 yields pages; any other value leaves the list empty.
            if (noticeObject.getInt("code") == 0) {
                JSONObject data = noticeObject.getJSONObject("data");
                if (data.getInt("status") == 1) {
                    // url_arr is read as a string holding JSON array text and parsed separately. A
                    // missing key gives an empty string and so no pages.
                    String array = data.optString("url_arr");
                    if (!TextUtils.isEmpty(array)) {
                        JSONArray urlArray = new JSONArray(array);
                        for (int i = 0; i < urlArray.length(); i++) {
                            // Blank entries are skipped, so ["a","","b"] yields two pages.
                            if (!TextUtils.isEmpty(urlArray.optString(i))) {
                                urls.add(urlArray.optString(i));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SGLog.e("登录公告解析失败：" + e.getMessage());
        }
        SGLog.i("登录公告：" + urls);
        // Dialogs have to be built on the UI thread, while this callback can run on the pool
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (urls.isEmpty()) {
                    showLoginDialog();
                } else {
                    showNotice(urls);
                }
            }
        });
    }

    private void showLoginDialog() {
        SGLoginDialog dialog = SGLoginDialog.getInstance(mActivity, isFromSG);
        dialog.loginAccountView();
        dialog.show();
    }

    private void showNotice(final List<String> urls) {
        // Not cancelable, so the back key cannot close it; only the two click listeners below
        // dismiss it.
        final Dialog dialog = new Dialog(mActivity, SGR.style.sg_LoginDialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(mActivity).inflate(SGR.layout.sg_gamenotice, null);
        final WebView webView = new WebView(mActivity);
        webView.setWebViewClient(new WebViewClient());
        ((FrameLayout) view.findViewById(SGR.id.sg_notice_wrap)).addView(webView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView sureText = view.findViewById(SGR.id.text_notice_sure);
        // A one-element array so that the click listener can advance the position it captures.
        final int[] index = {0};
        // urls is non-empty here, because the caller only takes this path for a non-empty list.
        webView.loadUrl(urls.get(0));
        // The button reads next while more pages follow and got it on the last page. With a single
        // URL the first label is already the final one.
        sureText.setText(urls.size() > 1 ? "下一条" : "我知道了");
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three URLs, clicks move the index to 1 (label next), then 2 (label got it),
                // then 3, which is past the end and dismisses the dialog.
                index[0]++;
                if (index[0] < urls.size()) {
                    webView.loadUrl(urls.get(index[0]));
                    sureText.setText(index[0] < urls.size() - 1 ? "下一条" : "我知道了");
                } else {
                    dialog.dismiss();
                }
            }
        });
        view.findViewById(SGR.id.sg_img_closegamenotice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Runs for both the last-page button and the close image, so the WebView is
                // released and login follows either way.
                webView.destroy();
                showLoginDialog();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
