/*
 * A popup window that never takes focus, ignores outside touches and has a transparent background.
 * If it is asked to show before its parent is attached, it defers the show until attachment.
 */
package com.zentavo.mobile.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 悬浮窗使用的 PopupWindow：不抢焦点、背景透明，父窗口尚未挂上窗口时等到挂上后再显示
 */
public class SGFixedPopupWindow extends PopupWindow {

    public SGFixedPopupWindow() {
        super();
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void showAtLocation(final View parent, final int gravity, final int x, final int y) {
        // A window token exists only once the parent is attached, so the popup can show
        // immediately.
        if (parent.getWindowToken() != null) {
            super.showAtLocation(parent, gravity, x, y);
            return;
        }
        parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removed right away so the deferred show happens at most once.
                v.removeOnAttachStateChangeListener(this);
                if (!isShowing() && getContentView() != null) {
                    // Calling the superclass avoids re-entering this override, which would
                    // register yet another listener.
                    SGFixedPopupWindow.super.showAtLocation(parent, gravity, x, y);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // A detach before any attach drops the pending show.
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }
}
