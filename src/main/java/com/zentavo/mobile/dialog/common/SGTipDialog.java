/*
 * Shows a message with confirm and cancel buttons: confirm posts WHAT_CONFIRM to the caller's
 * handler and then closes, cancel only closes. The handler receives id in arg1, 0 in arg2 and
 * listener in obj.
 */
package com.zentavo.mobile.dialog.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zentavo.mobile.SGListeners;
import com.zentavo.mobile.base.SGR;

/**
 * 提示框：确定时向调用方的 handler 发送 WHAT_CONFIRM（arg1 为 id，obj 为调用方），取消只关闭
 */
public class SGTipDialog extends Dialog implements View.OnClickListener {

    /**
     * Message code the caller's handler checks for.
     */
    public static final int WHAT_CONFIRM = 10019;

    private final String message;
    private final Handler handler;
    private final int id;
    /**
     * Not called in this class; it is only passed to the handler as the message's obj.
     */
    private final SGListeners.OnBindPhoneSucListener listener;
    private View confirmBtn;

    public SGTipDialog(Activity activity, String message, Handler handler, int id, SGListeners.OnBindPhoneSucListener listener) {
        super(activity, SGR.style.sg_TipDialog);
        this.message = message;
        this.handler = handler;
        this.id = id;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SGR.layout.sg_tip_dialogfragment);
        ((TextView) findViewById(SGR.id.sg_tip_dialogfragment_msg)).setText(message);
        confirmBtn = findViewById(SGR.id.sg_tip_dialogfragment_confirm_btn);
        confirmBtn.setOnClickListener(this);
        findViewById(SGR.id.sg_tip_dialogfragment_cancel_btn).setOnClickListener(this);
        // The back key still cancels without sending a message.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // With no handler, confirm only closes the dialog.
        if (v == confirmBtn && handler != null) {
            // sendToTarget queues the message on the handler's thread, so the caller handles it
            // after this click has returned.
            handler.obtainMessage(WHAT_CONFIRM, id, 0, listener).sendToTarget();
        }
        dismiss();
    }
}
