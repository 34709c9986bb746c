package com.qiyukf.basesdk.utils.html;

import android.content.Context;

import java.util.List;

/**
 * HtmlText 中链接、图片、视频的点击
 */
public interface OnTagClickListener {

    /**
     * imageList 是文中全部 img 的 src（按出现顺序的 ArrayList），position 是被点的那张
     */
    void onImageClick(Context context, List<String> imageList, int position);

    /**
     * url 是 a 标签的 href，text 是它的文字
     */
    void onLinkClick(Context context, String url, String text);

    /**
     * value 是 video 标签的 src
     */
    void onVideoClick(Context context, String value);
}
