/*
 * Loading dialog with a tip text and one shared static instance. getInstance(context, theme, msg)
 * builds the dialog on the first call and afterwards only updates its message. getInstance()
 * returns whatever is held, possibly null. cleanInstance drops the reference, so the next call
 * builds a fresh dialog.
 */
package com.zentavo.mobile.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.zentavo.mobile.base.SGR;

/**
 * 加载中的进度框。getInstance(Context, int, String) 保留当前实例，cleanInstance 清掉。
 */
public class CustProgressDialog extends Dialog {

    private static CustProgressDialog instance;

    private String msg;
    private TextView tipText;

    public CustProgressDialog(Context context, int theme, String msg) {
        super(context, theme);
        this.msg = msg;
    }

    public static CustProgressDialog getInstance() {
        return instance;
    }

    /**
     * Once an instance exists, context and theme are ignored and only msg is applied.
     */
    public static CustProgressDialog getInstance(Context context, int theme, String msg) {
        if (instance == null) {
            instance = new CustProgressDialog(context, theme, msg);
        } else {
            instance.setMessage(msg);
        }
        return instance;
    }

    /**
     * Only clears the static reference; a dialog on screen stays shown.
     */
    public static void cleanInstance() {
        instance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SGR.layout.sg_progressdialog);
        setCanceledOnTouchOutside(false);
        tipText = (TextView) findViewById(SGR.id.sg_progress_tip);
        tipText.setText(msg);
    }

    /**
     * Before onCreate, tipText is still null, so the text is only stored, and onCreate applies it.
     */
    private void setMessage(String msg) {
        this.msg = msg;
        if (tipText != null) {
            tipText.setText(msg);
        }
    }
}
