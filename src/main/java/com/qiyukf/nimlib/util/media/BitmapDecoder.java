/*
 * Decodes an image in two passes, first reading only its size, then decoding with a power-of-two
 * sample size worked out from the screen so a full-screen view gets enough pixels without decoding
 * the full image. Files are read by path, content by Uri.
 */
package com.qiyukf.nimlib.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.utils.system.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按屏幕大小降采样解码图片，供全屏预览（可放大）使用；解不出时为 null
 */
public class BitmapDecoder {

    public static Bitmap decodeSampledForDisplay(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If the file cannot be read the bounds stay unusable, the sample size stays 1 and the
        // second decode yields null.
        options.inSampleSize = sampleSizeForDisplay(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 分区存储下按 Uri 读图，流要打开两次：先读尺寸再解码
     */
    public static Bitmap decodeSampledForDisplay(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            // The first pass consumes the stream, so the Uri is opened again for the real decode.
            try (InputStream in = BaseSdk.getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSizeForDisplay(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = BaseSdk.getContext().getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * 2 的幂，使两边都不超过屏幕长边的两倍
     */
    private static int sampleSizeForDisplay(int width, int height) {
        // On a 1080x2340 screen the limit is 4680; a 12000x9000 image tries 1 (12000 too big), 2
        // (6000 too big) and stops at 4 (3000x2250).
        int limit = 2 * Math.max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        int sampleSize = 1;
        // With a non-positive limit the loop is skipped and the image is decoded at full size.
        while (limit > 0 && (width / sampleSize > limit || height / sampleSize > limit)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
