/*
 * Float-window popup menu held in one static field; getInstance hands it out only when its owner
 * activity is the same object as the one given, and returns null otherwise.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * 浮窗弹出菜单。浮窗点开的是个人中心，没有界面打开这个菜单；其他窗口打开时只查找并关闭它
 */
public class SGFloatMenuDialog extends Dialog {

    private static SGFloatMenuDialog instance;

    private SGFloatMenuDialog(Activity activity) {
        super(activity);
    }

    /**
     * 返回该 activity 上的浮窗菜单，没有时返回 null
     */
    public static SGFloatMenuDialog getInstance(Activity activity) {
        if (instance != null && instance.getOwnerActivity() == activity) {
            return instance;
        }
        return null;
    }
}
