/*
 * dp2px uses the system resources' density and needs no context; the size getters use the given
 * context's display metrics.
 */
package com.zentavo.mobile.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel: 3 dp at density 2.5 is 7.5, plus 0.5 gives 8 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
