/*
 * Shows one notice dialog whose title, button label and button action depend on type. Types 1, 2
 * and 5 get their own title and label and cannot be cancelled; other types keep the layout's
 * default texts and the button only closes the dialog. Callers get a fresh dialog from
 * getInstance, which first closes a still-showing previous one kept in the static field. On click
 * the dialog dismisses itself, then type 1 with an unverified session opens SGFcmDialog, type 2
 * finishes the activity and type 5 starts a new login through SGAPI.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.widget.view.SGFcmDialog;

/**
 * 提示窗。type 1：防沉迷提示，未实名（age 0）时确认后去实名认证；type 2：游戏时间已用完等，确认后退出游戏；
 * type 5：登录失败，确认后重新登录；其余只关闭。
 */
public class SGNoticeDialog extends Dialog implements View.OnClickListener {
    /**
     * Holds the most recent dialog so the next getInstance call can close it if it is still on
     * screen.
     */
    private static SGNoticeDialog instance;

    private final Activity mActivity;
    private final int type;

    public static SGNoticeDialog getInstance(Activity activity, String text, int type) {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
        instance = new SGNoticeDialog(activity, text, type);
        return instance;
    }

    private SGNoticeDialog(Activity activity, String text, int type) {
        super(activity, SGR.style.sg_LoginDialog);
        mActivity = activity;
        this.type = type;
        // Types 1, 2 and 5 can only be closed with their button, so back and outside touches do
        // nothing; for example type 3 is cancellable and type 2 is not.
        setCancelable(type != 1 && type != 2 && type != 5);
        View view = LayoutInflater.from(activity).inflate(SGR.layout.sg_notice, null);
        TextView titleText = view.findViewById(SGR.id.text_title);
        TextView sureText = view.findViewById(SGR.id.text_notice_sure);
        ((TextView) view.findViewById(SGR.id.text_message)).setText(Html.fromHtml(text == null ? "" : text));
        if (type == 1) {
            titleText.setText("防沉迷提示");
            // The label is picked from the session when the dialog is built, while onClick checks
            // needRealName again, so the action follows the session at click time.
            sureText.setText(needRealName() ? "去实名认证" : "我知道了");
        } else if (type == 2) {
            titleText.setText("防沉迷提示");
            sureText.setText("退出游戏");
        } else if (type == 5) {
            titleText.setText("登录提示");
            sureText.setText("重新登录");
        }
        sureText.setOnClickListener(this);
        setContentView(view);
        // Width is a fixed 320 dp, converted to pixels by ImageUtils.dip2px, and height follows
        // the content.
        getWindow().setLayout(ImageUtils.dip2px(activity, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private boolean needRealName() {
        // True only when a session exists and its age is 0; with no session a type 1 dialog acts
        // like a plain notice.
        return SGBaseInfo.gSessionObj != null && SGBaseInfo.gSessionObj.getAge() == 0;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before any follow-up, so this dialog is not left showing over the real-name
        // dialog or the new login.
        dismiss();
        if (type == 1 && needRealName()) {
            SGFcmDialog.getInstance(mActivity, null).show();
        } else if (type == 2) {
            mActivity.finish();
        } else if (type == 5) {
            SGAPI.getInstance().login(mActivity);
        }
    }
}
