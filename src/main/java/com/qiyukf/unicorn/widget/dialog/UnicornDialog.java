package com.qiyukf.unicorn.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK's plain dialogs.
 */
public class UnicornDialog {

    public interface OnClickListener {
        /**
         * @param which the button or item tapped: 0 for the first button ("yes"), 1 for the second
         */
        void onClick(int which);
    }

    /**
     * Shows a message with two buttons; the listener hears 0 for yes and 1 for no.
     */
    public static AlertDialog showDoubleBtnDialog(Context context, CharSequence title, CharSequence message,
                                                  CharSequence yes, CharSequence no, boolean cancelable,
                                                  final OnClickListener listener) {
        // The listener hears fixed indexes 0 and 1, not the platform's negative BUTTON_POSITIVE
        // and BUTTON_NEGATIVE values.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onClick(0);
                        }
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onClick(1);
                        }
                    }
                })
                .create();
        // Already showing on return; the caller keeps the dialog to dismiss it later.
        dialog.show();
        return dialog;
    }
}
