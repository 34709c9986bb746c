/*
 * Red-packet prompt dialog showing the given message and button label. The bind button queues
 * SGRedPacketControl.saveWeChatInfo on the thread pool, with flag hongbaoBangWeixin and the
 * red-packet dialog, calls weixinCallback and closes. Cancel calls cancleWeixinBang and closes.
 * Every dismiss shows the red-packet dialog again if one was given.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zentavo.mobile.SGRedPacketControl;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.mobile.utils.ZentaVoThreadManager;

/**
 * 红包活动的提示框：按钮去绑定微信（取绑定地址，结果以 hongbaoBangWeixin 回到红包对话框，并开始轮询绑定状态），
 * 取消则停止轮询；关闭后回到红包对话框
 */
public class SGMessageDialog extends SGSmallDialog {

    private final String message;
    private final String buttonText;
    private final SGHongbaoDialog hongbaoDialog;
    private final SGHongbaoDialog.WeixinCallBack weixinCallBack;
    private TextView bangText;
    private TextView cancelText;

    public SGMessageDialog(Activity activity, String message, String buttonText, SGHongbaoDialog hongbaoDialog,
                           SGHongbaoDialog.WeixinCallBack weixinCallBack) {
        super(activity);
        this.message = message;
        this.buttonText = buttonText;
        this.hongbaoDialog = hongbaoDialog;
        this.weixinCallBack = weixinCallBack;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(SGR.layout.sg_message, null);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(SGR.id.text_message)).setText(message);
        bangText = (TextView) view.findViewById(SGR.id.text_hongbao_dialog_bang);
        bangText.setText(buttonText);
        cancelText = (TextView) view.findViewById(SGR.id.text_hongbao_dialog_cancle);
        bangText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
    }

    @Override
    protected void update(View view) {
    }

    @Override
    public void onClick(View v) {
        if (v == bangText) {
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    SGRedPacketControl.getInstance().saveWeChatInfo(getActivity(), "hongbaoBangWeixin", hongbaoDialog);
                }
            });
            // Called at once on the UI thread, without waiting for the queued request.
            if (weixinCallBack != null) {
                weixinCallBack.weixinCallback();
            }
            dismiss();
        } else if (v == cancelText) {
            if (weixinCallBack != null) {
                weixinCallBack.cancleWeixinBang();
            }
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Any dismissal, including one from the base class's outside-touch handling when its
        // listener is set, returns to the red-packet dialog.
        super.dismiss();
        if (hongbaoDialog != null) {
            hongbaoDialog.show();
        }
    }
}
