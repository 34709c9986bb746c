package com.qiyukf.unicorn.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    /**
     * Focuses the field and opens the keyboard on it.
     */
    public static void showKeyboard(EditText editText) {
        // showSoftInput only acts on the focused view, so focus comes first.
        editText.requestFocus();
        // SHOW_IMPLICIT lets the system decline to show the keyboard.
        inputMethodManager(editText.getContext()).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Closes the keyboard of the window the view is in.
     */
    public static void hideKeyboard(View view) {
        // A view not attached to a window has no token, and then nothing is closed.
        inputMethodManager(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Closes the keyboard of the fragment's window; nothing when it is not attached.
     */
    public static void hideKeyboard(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Without a focused view, the decor view gives the same window's token.
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
