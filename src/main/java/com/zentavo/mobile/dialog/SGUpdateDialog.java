/*
 * Shows an update prompt whose update button opens downloadUrl with ACTION_VIEW. With
 * cancelVisible false (a forced update) the close button is hidden, the back key cannot cancel and
 * tapping update leaves the dialog open, so the user cannot close it from the dialog. onStart sets
 * gUpdateDialogIsOpen and dismiss clears it, then runs the login that was flagged by
 * gUpdateDialogShowLoginDialog while the dialog was open. Instances are created only through
 * Builder.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ToastUtils;

/**
 * 版本更新弹窗：立即更新用系统打开下载地址；强制更新时不显示取消且不能关闭。
 * 打开期间登录被推迟（gUpdateDialogIsOpen），关闭后补上被推迟的登录
 */
public class SGUpdateDialog extends SGSmallDialog {

    /**
     * Empty unless the caller sets it on Builder.
     */
    private final String downloadUrl;
    private final boolean cancelVisible;
    private TextView updateView;
    private TextView closeView;

    private SGUpdateDialog(Builder builder) {
        super(builder.activity);
        this.downloadUrl = builder.downloadUrl;
        this.cancelVisible = builder.cancelVisible;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(SGR.layout.sg_update_dialog, null);
    }

    @Override
    protected void initView(View view) {
        updateView = (TextView) view.findViewById(SGR.id.sg_tv_update_update);
        closeView = (TextView) view.findViewById(SGR.id.sg_tv_update_close);
        updateView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // The back key cancels only when the close button is visible; outside touches never close
        // the dialog.
        setCancelable(cancelVisible);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void update(View view) {
        TextView titleView = (TextView) view.findViewById(SGR.id.sg_title);
        TextView messageView = (TextView) view.findViewById(SGR.id.sg_version_update);
        // The title and message switch between the normal and forced texts using the same flag
        // that hides the close button.
        titleView.setText(cancelVisible ? SGR.string.sg_update_tip : SGR.string.sg_important_update);
        messageView.setText(cancelVisible ? SGR.string.sg_version_intro_normal : SGR.string.sg_version_force_normal);
        updateView.setText(SGR.string.sg_update_now);
        closeView.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start; within this class only dismiss clears it.
        SGBaseInfo.gUpdateDialogIsOpen = true;
        // Width is 80% of the screen, so a 1080 px wide display gives 864 px; height wraps the
        // content.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (v == updateView) {
            try {
                // If no activity can open the URL, the error is logged, a toast is shown and the
                // dialog stays open, even for a normal update.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
            } catch (Exception e) {
                SGLog.e("open update url failed: " + downloadUrl);
                ToastUtils.toastShow(getActivity(), "无法打开下载地址");
                return;
            }
            // For a forced update the dialog stays on screen after the download page opens.
            if (cancelVisible) {
                dismiss();
            }
        } else if (v == closeView) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Clears the open flag before the deferred login below runs, so that login no longer sees
        // the update dialog as open.
        super.dismiss();
        SGBaseInfo.gUpdateDialogIsOpen = false;
        // The deferred login runs once, because the flag is reset before login is called.
        if (SGBaseInfo.gUpdateDialogShowLoginDialog) {
            SGBaseInfo.gUpdateDialogShowLoginDialog = false;
            SGAPI.getInstance().login(getActivity());
        }
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Defaults give an empty URL and a normal, cancellable update.
         */
        private String downloadUrl = "";
        private boolean cancelVisible = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        /**
         * false 表示强制更新：隐藏取消按钮，弹窗不能关闭
         */
        public Builder setCancelButtonVisibility(boolean visible) {
            this.cancelVisible = visible;
            return this;
        }

        /**
         * Each build creates a new dialog, so one Builder can produce several.
         */
        public SGUpdateDialog build() {
            return new SGUpdateDialog(this);
        }
    }
}
