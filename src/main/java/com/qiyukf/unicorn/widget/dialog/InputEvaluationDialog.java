/*
 * Builds a full-width dialog anchored to the bottom of the screen. It holds a text box of at least
 * three lines above a row of buttons aligned to the trailing edge, with close placed before
 * submit. setContent and setOnCompleteListener return the dialog, so they can be chained before
 * show(). Each button dismisses the dialog first and then tells the listener: submit passes the
 * trimmed text to onComplete, and close calls onCloseDialog. Since the dialog is not cancelable,
 * those two buttons are the only way it closes, so the listener always hears how it ended.
 */
package com.qiyukf.unicorn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.zentavo.sdk.R;

/**
 * The reason a user gives for finding a robot answer useless: a text box with submit and close.
 */
public class InputEvaluationDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(String content);

        void onCloseDialog();
    }

    private final EditText editText;
    private OnCompleteListener listener;

    public InputEvaluationDialog(Context context) {
        super(context, R.style.ysf_popup_dialog_style);
        // Without this, a back press or an outside tap would close the dialog without calling
        // either listener method, and the caller would never learn it had closed.
        setCancelable(false);
        int padding = ScreenUtils.dp2px(15);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(context.getResources().getColor(R.color.ysf_white));

        editText = new EditText(context);
        // Typed text starts at the top of the multi-line box instead of being centred vertically.
        editText.setGravity(Gravity.TOP);
        editText.setMinLines(3);
        root.addView(editText);

        LinearLayout buttons = new LinearLayout(context);
        // Gravity.END pushes both buttons to the trailing edge, in the order they are added.
        buttons.setGravity(Gravity.END);
        Button close = new Button(context);
        close.setText(R.string.ysf_evaluation_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCloseDialog();
                }
            }
        });
        Button submit = new Button(context);
        submit.setText(R.string.ysf_evaluation_remark_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // Leading and trailing spaces are removed, so "  ok " arrives as "ok", and
                    // input of only spaces arrives as an empty string.
                    listener.onComplete(editText.getText().toString().trim());
                }
            }
        });
        buttons.addView(close);
        buttons.addView(submit);
        root.addView(buttons);
        setContentView(root);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * @param text the reason given before, shown for editing
     * @param hint shown while the box is empty
     */
    public InputEvaluationDialog setContent(String text, String hint) {
        // Replaces whatever the box already holds, so the user starts from the reason given
        // before.
        editText.setText(text);
        editText.setHint(hint);
        return this;
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public InputEvaluationDialog setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
        return this;
    }
}
