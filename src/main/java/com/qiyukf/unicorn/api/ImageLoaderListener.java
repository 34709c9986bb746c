package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/**
 * Result of loading an image from a URL.
 */
public interface ImageLoaderListener {

    /**
     * bitmap is the image loaded from the URL.
     */
    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable throwable);
}
