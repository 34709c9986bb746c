package com.qiyukf.basesdk.utils.html;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * HtmlText 的图片来源：img 图片与 video 封面都经它加载，回调可在任意线程
 */
public interface HtmlImageLoader {

    /**
     * Either method may be called on any thread. HtmlText treats a null bitmap in onLoadComplete
     * like onLoadFailed.
     */
    interface Callback {

        void onLoadComplete(Bitmap bitmap);

        void onLoadFailed();
    }

    /**
     * 加载 img 的 src
     */
    void loadImage(String url, Callback callback);

    /**
     * 加载 video 的封面，即 poster 属性，没有时为空串
     */
    void loadVideoImage(String url, Callback callback);

    /**
     * 加载完成之前显示的占位图
     */
    Drawable getDefaultDrawable();

    /**
     * 加载失败时显示的图
     */
    Drawable getErrorDrawable();

    /**
     * 图片的最大显示宽度（px），不大于 0 表示不限
     */
    int getMaxWidth();

    /**
     * true 时每张图都缩放到 getMaxWidth() 宽；false 时只缩小超宽的图
     */
    boolean fitWidth();
}
