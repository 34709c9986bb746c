package com.qiyukf.unicorn.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A file name on one line, shortened in the middle so its extension stays visible.
 */
public class FileNameTextView extends TextView {

    public FileNameTextView(Context context) {
        this(context, null);
    }

    public FileNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Middle ellipsizing needs a single line, so single-line mode is turned on before it is
        // applied.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }
}
