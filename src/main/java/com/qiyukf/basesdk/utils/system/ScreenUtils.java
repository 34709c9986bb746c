/*
 * Converts dp to pixels and reports screen width and height from the display metrics.
 * BaseSdk.getContext() must be set before the methods without a context argument run.
 */
package com.qiyukf.basesdk.utils.system;

import android.content.Context;
import android.util.DisplayMetrics;

import com.qiyukf.basesdk.BaseSdk;

/**
 * 屏幕尺寸，取自 BaseSdk 的 Context
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 rounds: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dp * metrics(BaseSdk.getContext()).density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics(BaseSdk.getContext()).widthPixels;
    }

    public static int getScreenHeight() {
        return getScreenHeight(BaseSdk.getContext());
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }
}
