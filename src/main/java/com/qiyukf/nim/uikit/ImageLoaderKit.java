package com.qiyukf.nim.uikit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qiyukf.unicorn.api.ImageLoaderListener;

/**
 * Loads network images for the chat screens through Glide; call on the main thread. Results come
 * back on the main thread.
 */
public class ImageLoaderKit {

    /**
     * A failed or empty url reaches onLoadFailed (with a null Throwable when Glide gives none).
     */
    public static void loadBitmap(String url, final ImageLoaderListener listener) {
        // Needs the IM client initialised first, since Glide.with rejects a null Context. The
        // application context ties the request to no Activity lifecycle. SimpleTarget without a
        // size decodes at the original size.
        Glide.with(NimUIKit.getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                listener.onLoadComplete(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                listener.onLoadFailed(e);
            }
        });
    }

    public static void displayImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * The image is decoded at width x height pixels.
     */
    public static void displayImage(String url, ImageView imageView, int width, int height) {
        Glide.with(imageView.getContext()).load(url).override(width, height).into(imageView);
    }
}
