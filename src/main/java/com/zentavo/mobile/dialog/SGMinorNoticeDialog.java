/*
 * Notice about payments by minors. getInstance dismisses any earlier instance and returns a new
 * one. show displays the dialog only when the show value is 1, and otherwise only logs. Outside
 * touches don't close it; the "know" button dismisses it.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.log.SGLog;

/**
 * 未成年人充值提示。服务端 show 为 1 时弹出 notice，点“我知道了”关闭。
 */
public class SGMinorNoticeDialog extends Dialog {

    private static SGMinorNoticeDialog instance;

    private int mShow;
    private String mNotice;

    public SGMinorNoticeDialog(Activity activity, int show, String notice) {
        super(activity, SGR.style.sg_LoginDialog);
        mShow = show;
        mNotice = notice;
    }

    public static SGMinorNoticeDialog getInstance(Activity activity, int show, String notice) {
        if (instance != null) {
            // The earlier dialog closes even if the new one won't show because its value isn't 1.
            instance.dismiss();
        }
        instance = new SGMinorNoticeDialog(activity, show, notice);
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SGR.layout.sg_minor_notice_dialog);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(SGR.id.sg_minor_notice_text)).setText(mNotice);
        findViewById(SGR.id.text_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Example: show 0 logs and returns, so onCreate never runs and nothing appears.
        if (mShow != 1) {
            SGLog.i("minor notice is off");
            return;
        }
        super.show();
    }
}
