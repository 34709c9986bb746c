/*
 * Two bitmap helpers: one draws an image centred over a mutable copy of another, the other scales
 * an image to an exact size, both returning null or the input on missing data.
 */
package com.qiyukf.nimlib.util.file;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapUtil {

    /**
     * 把 foreground 画在 background 正中，得到新图；foreground 为 null 时返回 background 本身
     */
    public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
        if (background == null || foreground == null) {
            return background;
        }
        // Drawing goes onto a mutable ARGB_8888 copy, so the caller's background bitmap is left
        // untouched.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // A 40x40 foreground on a 100x100 background lands at 30,30; a foreground larger than the
        // background gets negative offsets and is cut off evenly on both sides.
        canvas.drawBitmap(foreground, (result.getWidth() - foreground.getWidth()) / 2f,
                (result.getHeight() - foreground.getHeight()) / 2f, null);
        return result;
    }

    /**
     * 缩放到给定宽高；源图为 null 或宽高不为正时为 null
     */
    public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        // Width and height are taken as given, so differing aspect ratios stretch the image; the
        // last argument turns on filtering.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
