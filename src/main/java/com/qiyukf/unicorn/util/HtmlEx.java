/*
 * Renders HTML messages into a TextView and derives plain text and thumbnail URLs from them.
 * displayHtmlText sets up an HtmlText whose image loader requests NOS thumbnails through
 * makeThumbUrl and overlays a play icon on video covers. Emoticons and web links are replaced
 * after parsing. A shared failure flag lets an image click re-render the text so that failed
 * images load again. getHtmlText turns HTML into plain text, swapping each image tag for a
 * localized string.
 */
package com.qiyukf.unicorn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.html.HtmlImageLoader;
import com.qiyukf.basesdk.utils.html.HtmlText;
import com.qiyukf.basesdk.utils.html.OnTagClickListener;
import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.nim.uikit.ImageLoaderKit;
import com.qiyukf.nim.uikit.session.activity.WatchVideoActivity;
import com.qiyukf.nim.uikit.session.emoji.MoonUtil;
import com.qiyukf.nim.uikit.session.helper.CustomURLSpan;
import com.qiyukf.nim.uikit.session.helper.SpanUtil;
import com.qiyukf.nimlib.util.file.BitmapUtil;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.ui.activity.UrlImagePreviewActivity;
import com.zentavo.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class HtmlEx {

    /**
     * Matches an img tag written all lower case or all upper case, followed by whitespace and
     * attributes up to the first ">".
     */
    private static final String IMAGE_TAG_REGULAR = "<(img|IMG)\\s+([^>]*)>";

    private static final String NOS_HOST_CDN = "nosdn.127.net";
    private static final String NOS_HOST_EXT = "nos.netease.com";

    /**
     * Thumbnails ask for a width of 90 dp converted to pixels, with the height part set to 0.
     * Where 90 dp is 270 px, the parameter reads "imageView&thumbnail=270x0".
     */
    private static final int THUMB_WIDTH = ScreenUtils.dp2px(90);
    private static final String THUMB_PARAMS = String.format(Locale.getDefault(),
            "imageView&thumbnail=%dx0", THUMB_WIDTH);

    public static void displayHtmlText(final TextView textView, String htmlText, int maximumWidth, String exchange) {
        final Context context = textView.getContext();
        // Shared between the image loader, which sets it, and the click listener below, which
        // reads and clears it.
        final AtomicBoolean hasFailed = new AtomicBoolean();

        final HtmlText htmlTextPlugin = HtmlText.from(htmlText)
                .setExchange(exchange)
                .setImageLoader(new HtmlImageLoader() {

                    @Override
                    public void loadImage(String url, final Callback callback) {
                        ImageLoaderKit.loadBitmap(makeThumbUrl(url), new ImageLoaderListener() {
                            @Override
                            public void onLoadComplete(Bitmap bitmap) {
                                callback.onLoadComplete(bitmap);
                            }

                            @Override
                            public void onLoadFailed(Throwable e) {
                                // Records the failure so that the next image click re-renders the
                                // text.
                                hasFailed.set(true);
                                callback.onLoadFailed();
                            }
                        });
                    }

                    @Override
                    public void loadVideoImage(String url, final Callback callback) {
                        // With no context, the method returns without calling the callback,
                        // because the bundled bitmaps cannot be decoded.
                        if (context == null) {
                            return;
                        }
                        // An empty URL or the literal "defaultImg" skips the network and uses the
                        // bundled default video cover.
                        if (!"defaultImg".equals(url) && !TextUtils.isEmpty(url)) {
                            ImageLoaderKit.loadBitmap(url, new ImageLoaderListener() {
                                @Override
                                public void onLoadComplete(Bitmap bitmap) {
                                    // The play icon is scaled to a square one quarter of the
                                    // cover's width, for example 100×100 on a 400-px cover, and
                                    // then combined with the cover.
                                    Bitmap videoPlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.ysf_video_play_icon);
                                    //绘制拼接视频播放图标
                                    Bitmap newBit = BitmapUtil.combineBitmap(bitmap, BitmapUtil.zoomImg(videoPlay, bitmap.getWidth() / 4, bitmap.getWidth() / 4));
                                    callback.onLoadComplete(newBit);
                                }

                                @Override
                                public void onLoadFailed(Throwable e) {
                                    // A failed cover load still completes the callback, using the
                                    // default cover plus the play icon, so the video slot reports
                                    // success with a fallback image instead of failure.
                                    Bitmap videoPlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.ysf_video_play_icon);
                                    Bitmap defaultBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.ysf_ic_default_video_img);
                                    //绘制拼接视频播放图标
                                    Bitmap newBit = BitmapUtil.combineBitmap(defaultBit, BitmapUtil.zoomImg(videoPlay, defaultBit.getWidth() / 4, defaultBit.getWidth() / 4));
                                    callback.onLoadComplete(newBit);
                                }
                            });
                        } else {
                            Bitmap defaultBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.ysf_ic_default_video_img);
                            Bitmap videoPlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.ysf_video_play_icon);
                            Bitmap newBit = BitmapUtil.combineBitmap(defaultBit, BitmapUtil.zoomImg(videoPlay, defaultBit.getWidth() / 4, defaultBit.getWidth() / 4));
                            callback.onLoadComplete(newBit);
                        }
                    }

                    @Override
                    public Drawable getDefaultDrawable() {
                        return ContextCompat.getDrawable(context, R.drawable.ysf_image_placeholder_loading);
                    }

                    @Override
                    public Drawable getErrorDrawable() {
                        return ContextCompat.getDrawable(context, R.drawable.ysf_image_placeholder_fail);
                    }

                    @Override
                    public int getMaxWidth() {
                        return maximumWidth;
                    }

                    @Override
                    public boolean fitWidth() {
                        return false;
                    }
                }).after(new HtmlText.After() {
                    @Override
                    public CharSequence after(SpannableStringBuilder spannableStringBuilder) {
                        // Emoticons are replaced first, and the web links in the result are then
                        // turned into spans.
                        SpannableString spannableString = MoonUtil.replaceEmoticons(context, spannableStringBuilder);
                        return SpanUtil.replaceWebLinks(context, spannableString);
                    }
                });

        htmlTextPlugin.setOnTagClickListener(new OnTagClickListener() {

            @Override
            public void onImageClick(Context context, List<String> imageList, int position) {
                // Clearing the flag and re-rendering with into lets failed images load again; the
                // preview opens either way.
                if (hasFailed.get()) {
                    hasFailed.set(false);
                    htmlTextPlugin.into(textView);
                }
                UrlImagePreviewActivity.start(context, (ArrayList<String>) imageList, position);
            }

            @Override
            public void onLinkClick(Context context, String url, String text) {
                CustomURLSpan.onURLClick(context, url, text);
            }

            @Override
            public void onVideoClick(Context context, String value) {
                WatchVideoActivity.start(context, value);
            }
        });
        htmlTextPlugin.into(textView);
    }

    public static String getHtmlText(String src) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(src)) {
            return src;
        }
        // Image tags are replaced before Html.fromHtml runs, so each image appears as the
        // localized string in the plain text.
        src = src.replaceAll(HtmlEx.IMAGE_TAG_REGULAR, UnicornImpl.getContext().getString(R.string.ysf_msg_notify_image));
        return Html.fromHtml(src).toString();
    }

    /**
     * True only when the host ends with one of the two NOS host suffixes; empty URLs and URLs
     * without a host give false.
     */
    public static boolean isNosImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return !TextUtils.isEmpty(host) && (host.endsWith(HtmlEx.NOS_HOST_CDN) || host.endsWith(HtmlEx.NOS_HOST_EXT));
    }

    public static String makeThumbUrl(String url) {
        if (HtmlEx.isNosImage(url)) {
            // Appends the thumbnail parameters with "&" when the URL already has a query, and with
            // "?" otherwise; URLs that are not NOS are returned unchanged.
            return url + (url.contains("?") ? "&" : "?") + HtmlEx.THUMB_PARAMS;
        }

        return url;
    }

    public static boolean isAbbreviatedImg(String url) {
        // Case-sensitive suffix test against ".jpg", "png" and "webp".
        return url.endsWith(".jpg") || url.endsWith("png") || url.endsWith("webp");
    }
}
