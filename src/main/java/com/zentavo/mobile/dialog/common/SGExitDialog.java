/*
 * Confirms leaving the game: both buttons close the dialog, and only the confirm button then calls
 * exitSuccess(0) on the listener, if there is one.
 */
package com.zentavo.mobile.dialog.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zentavo.mobile.base.SGR;

/**
 * 退出游戏确认框：确定回调 exitSuccess，取消关闭对话框
 */
public class SGExitDialog extends Dialog implements View.OnClickListener {

    /**
     * Called with 0 after the user confirms.
     */
    public interface SGExitListener {
        void exitSuccess(int code);
    }

    private final SGExitListener mListener;

    public SGExitDialog(Activity activity, SGExitListener listener) {
        super(activity, SGR.style.sg_LoginDialog);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android rejects the
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SGR.layout.sg_exit_fragment);
        // Outside touches are ignored, but the back key still cancels without calling the
        // listener.
        setCanceledOnTouchOutside(false);
        findViewById(SGR.id.sg_exit_sure).setOnClickListener(this);
        findViewById(SGR.id.sg_exit_cencal).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closed first for both buttons, so the listener runs after the dialog is gone.
        dismiss();
        if (v.getId() == SGR.id.sg_exit_sure && mListener != null) {
            mListener.exitSuccess(0);
        }
    }
}
