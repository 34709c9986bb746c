package com.qiyukf.unicorn.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ViewUtils {

    /**
     * Sets the whole window's opacity, e.g. 0.3 to dim it behind a popup and 1 to restore it.
     */
    public static void setWindowAlpha(Window window, float alpha) {
        // The attributes must be set back on the window, or the new alpha has no effect.
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * Enables or disables the view and everything inside it, so that the children's state-based
     * looks (icons, text colours) follow.
     */
    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses into nested groups, so every descendant gets the same state, not only
                // direct children.
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
