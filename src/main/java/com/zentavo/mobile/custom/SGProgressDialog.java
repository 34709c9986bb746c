/*
 * Waiting dialog with no title bar that shows the sg_progressdialog layout and puts the message
 * given at construction into its tip text; the text is fixed once built.
 */
package com.zentavo.mobile.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.zentavo.mobile.base.SGR;

/**
 * 带转圈和提示文字的等待框
 */
public class SGProgressDialog extends Dialog {

    private final String message;

    public SGProgressDialog(Activity activity, int theme, String msg) {
        super(activity, theme);
        this.message = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SGR.layout.sg_progressdialog);
        TextView content = findViewById(SGR.id.sg_progress_tip);
        content.setText(message);
    }
}
