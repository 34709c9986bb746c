/*
 * Image helpers: a thumbnail's display size computed from its source size and edge limits, a
 * failure placeholder drawn into a new bitmap, and turning a decoded photo upright from its EXIF
 * orientation. None of them read image pixels except the rotation.
 */
package com.qiyukf.nimlib.util.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.qiyukf.basesdk.BaseSdk;
import com.zentavo.sdk.R;

import java.io.IOException;

public class ImageUtil {

    /**
     * 显示尺寸（像素）
     */
    public static class ImageSize {
        public final int width;
        public final int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 缩略图的显示尺寸：保持宽高比，长边不超过 maxEdge；短边不足 minEdge 时放大到 minEdge，
     * 放大后长边仍以 maxEdge 为限（极窄长的图会被裁切显示）
     */
    public static ImageSize getThumbnailDisplaySize(int srcWidth, int srcHeight, int maxEdge, int minEdge) {
        // Unknown or broken source sizes fall back to a minEdge square.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return new ImageSize(minEdge, minEdge);
        }
        // The scale never enlarges here: 4000x1000 with maxEdge 400 gives 0.1, so 400x100.
        float scale = Math.min(1f, (float) maxEdge / Math.max(srcWidth, srcHeight));
        // 4000x200 with maxEdge 400 and minEdge 100 gives a short edge of 20, so the scale becomes
        // 0.5.
        if (Math.min(srcWidth, srcHeight) * scale < minEdge) {
            scale = (float) minEdge / Math.min(srcWidth, srcHeight);
        }
        // That case would be 2000x100, so the width is capped at 400 and the result is 400x100, no
        // longer in proportion. Taking the larger of maxEdge and minEdge keeps the cap from
        // falling below minEdge.
        int width = Math.min(Math.round(srcWidth * scale), Math.max(maxEdge, minEdge));
        int height = Math.min(Math.round(srcHeight * scale), Math.max(maxEdge, minEdge));
        return new ImageSize(width, height);
    }

    /**
     * 图片读取失败时显示的占位图
     */
    public static Bitmap getDefaultBitmapWhenGetFail() {
        Drawable drawable = BaseSdk.getContext().getResources().getDrawable(R.drawable.ysf_image_placeholder_fail, null);
        // createBitmap needs positive sizes, so the placeholder must be a drawable that has an
        // intrinsic width and height.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 按照片 EXIF 里的方向转正；无需旋转或读不出方向时返回原图，转正后原图被回收
     */
    public static Bitmap rotateBitmapInNeeded(String path, Bitmap bitmap) {
        int degrees;
        try {
            // A missing tag reads as normal, and normal, mirrored and transposed orientations all
            // reach the default branch and come back unrotated.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The rotated bitmap is a new instance, and the input is recycled only when it differs
            // from the result.
            if (rotated != bitmap) {
                // After a rotated result comes back the caller must not touch the bitmap it passed
                // in.
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            // Out of memory keeps the unrotated original rather than failing the load.
            return bitmap;
        }
    }
}
