package com.qiyukf.nim.uikit.session.module.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the emoticon panel under the input row, as tall as the last soft keyboard (200 to
 * 380 dp), so switching between keyboard and panel keeps the list in place.
 */
public class MessageBottomContainer extends FrameLayout {

    public MessageBottomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to BottomLayoutHelper's value, ignoring the parent's spec and
        // layout_height. The width is measured normally.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(BottomLayoutHelper.getValidBottomHeight(), MeasureSpec.EXACTLY));
    }
}
