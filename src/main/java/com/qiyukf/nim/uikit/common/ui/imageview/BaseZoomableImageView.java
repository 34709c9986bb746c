package com.qiyukf.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image shown whole and centred in the view; subclasses move and scale it from there.
 */
public class BaseZoomableImageView extends ImageView {

    public BaseZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Lets go of the image (a pager calls this on the pages it drops).
     */
    public void clear() {
        setImageDrawable(null);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Refit on each new drawable and on each resize, since either one changes the fit.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Back to the whole image, centred.
     */
    protected void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            // Before layout the size is zero; onSizeChanged fits the image later.
            return;
        }
        Matrix matrix = new Matrix();
        // For example, 400x200 in a 1080x1920 view scales by 2.7 to 1080x540, placed 690 px from
        // the top.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }
}
