package com.qiyukf.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A message thumbnail drawn inside a mask drawable: only where the mask is opaque does the picture
 * show (the bubble shape). The caller sizes the view; width and height here size the decoding.
 */
public class MsgThumbImageView extends ImageView {

    private final Paint maskedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private Drawable mask;

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SRC_IN keeps the picture's pixels only where the layer below, the mask, has alpha.
        maskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void loadAsResource(int resId, int width, int height, int maskId) {
        setMask(maskId);
        setImageResource(resId);
    }

    public void loadAsBitmap(Bitmap bitmap, int width, int height, int maskId) {
        setMask(maskId);
        setImageBitmap(bitmap);
    }

    /**
     * Decoded at once, sampled down by powers of two to about width x height.
     */
    public void loadAsPath(String path, int width, int height, int maskId) {
        setMask(maskId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size. An unreadable file leaves outWidth at -1, so no sampling happens,
        // and the decode below returns null, clearing the image.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles while both halved sides stay at least the target: 4000x3000 for 500x400 stops at
        // 4, giving 1000x750. A width or height of 0 or less skips sampling.
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    private void setMask(int maskId) {
        // maskId 0 means no mask. invalidate redraws even when the image itself is unchanged.
        mask = maskId == 0 ? null : getResources().getDrawable(maskId, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null) {
            super.onDraw(canvas);
            return;
        }
        // The first layer holds the mask. The second, drawn through maskedPaint, is merged onto it
        // with SRC_IN when restored, so the mask must be drawn before the second layer opens.
        // restoreToCount pops both layers.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskedPaint);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
