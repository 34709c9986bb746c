/*
 * Renders an HTML string into a TextView with android.text.Html. into() first rewrites each video
 * tag as an img with a numbered placeholder src and lets Html call loadDrawable for every img. It
 * then adds click spans over images, videos and links and trims trailing newlines. Each image
 * starts as an ImageDrawable showing the loader's placeholder. Loader callbacks post to the UI
 * thread, swap in the bitmap or error image with new bounds, and reset the text so the new size is
 * laid out.
 */
package com.qiyukf.basesdk.utils.html;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.Handlers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把 HTML 渲染进 TextView（android.text.Html）：img 与 video 封面经 HtmlImageLoader 加载，先显示占位图，
 * 加载完再刷新；a、img、video 的点击交给 OnTagClickListener。video 写作 &lt;video src="视频" poster="封面"&gt;
 */
public class HtmlText {

    public interface After {
        /**
         * 渲染结果在放进 TextView 之前经过它，返回值即显示的文字
         */
        CharSequence after(SpannableStringBuilder spannableStringBuilder);
    }

    /**
     * video 标签换成 src 为此前缀加序号的 img，以便同样经 ImageGetter 占位
     */
    private static final String VIDEO_SRC_PREFIX = "qiyu-html-video:";
    /**
     * Group 1 is everything between "<video" and the closing '>', which is then searched for src
     * and poster.
     */
    private static final Pattern VIDEO_TAG = Pattern.compile("<video\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern VIDEO_END_TAG = Pattern.compile("</video\\s*>", Pattern.CASE_INSENSITIVE);
    /**
     * The backreference makes a value end at the same kind of quote it opened with; group 3 is the
     * value.
     */
    private static final Pattern VIDEO_ATTR = Pattern.compile("\\b(src|poster)\\s*=\\s*([\"'])(.*?)\\2",
            Pattern.CASE_INSENSITIVE);

    /**
     * 没有固有尺寸的占位图按此边长（dp）见方显示
     */
    private static final int DEFAULT_SIZE_DP = 90;

    private final String source;
    /**
     * 文字所属会话；渲染不依赖它
     */
    private String exchange;
    private HtmlImageLoader imageLoader;
    private After after;
    private OnTagClickListener onTagClickListener;

    private HtmlText(String source) {
        this.source = source == null ? "" : source;
    }

    public static HtmlText from(String source) {
        return new HtmlText(source);
    }

    public HtmlText setExchange(String exchange) {
        this.exchange = exchange;
        return this;
    }

    public HtmlText setImageLoader(HtmlImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public HtmlText after(After after) {
        this.after = after;
        return this;
    }

    public HtmlText setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
        return this;
    }

    /**
     * 每次调用都重新渲染、重新加载图片；之前渲染的图片晚到时不再刷新这个 TextView
     */
    public void into(final TextView textView) {
        final Map<String, String[]> videos = new HashMap<>();
        String html = replaceVideoTags(source, videos);
        // Html calls the ImageGetter once per img while parsing, and the returned drawable becomes
        // that img's ImageSpan.
        Spanned spanned = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String src) {
                return loadDrawable(textView, src, videos);
            }
        }, null);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // Click spans are added after parsing because they cover the ImageSpan and URLSpan ranges
        // that Html created.
        setImageClicks(builder, videos);
        setLinkClicks(builder);
        // p、div 等块标签在末尾留下的换行
        while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
            builder.delete(builder.length() - 1, builder.length());
        }
        // Without LinkMovementMethod the ClickableSpans never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(after != null ? after.after(builder) : builder);
    }

    /**
     * videos 收到每个 video 的占位 img 的 src 到 {src, poster}
     */
    private static String replaceVideoTags(String html, Map<String, String[]> videos) {
        Matcher tag = VIDEO_TAG.matcher(html);
        StringBuffer out = new StringBuffer();
        while (tag.find()) {
            // Missing attributes stay "", so a video without a poster asks the loader for "".
            String[] video = {"", ""};
            Matcher attr = VIDEO_ATTR.matcher(tag.group(1));
            while (attr.find()) {
                // The raw attribute never passes through Html, so escaped ampersands are decoded
                // here.
                String value = attr.group(3).replace("&amp;", "&");
                video["src".equalsIgnoreCase(attr.group(1)) ? 0 : 1] = value;
            }
            // Placeholders are numbered by map size: the first video becomes qiyu-html-video:0,
            // the second qiyu-html-video:1.
            String placeholder = VIDEO_SRC_PREFIX + videos.size();
            tag.appendReplacement(out, "<img src=\"" + placeholder + "\">");
            videos.put(placeholder, video);
        }
        tag.appendTail(out);
        // Only closing tags are removed, so any text between a video's tags stays in the output.
        return VIDEO_END_TAG.matcher(out).replaceAll("");
    }

    private Drawable loadDrawable(final TextView textView, String src, Map<String, String[]> videos) {
        final ImageDrawable drawable = new ImageDrawable();
        // With no loader, the drawable keeps empty bounds and draws nothing.
        if (imageLoader == null) {
            return drawable;
        }
        // The loader is captured so callbacks keep using it even if setImageLoader is called
        // again.
        final HtmlImageLoader loader = imageLoader;
        // The drawable is sized now so the span has its placeholder size when Html lays it out.
        show(textView, drawable, loader, loader.getDefaultDrawable(), -1, -1);
        HtmlImageLoader.Callback callback = new HtmlImageLoader.Callback() {
            @Override
            public void onLoadComplete(final Bitmap bitmap) {
                // A null bitmap is handled as a failure.
                if (bitmap == null) {
                    onLoadFailed();
                    return;
                }
                // Callbacks may arrive on any thread, so views and drawables are changed only on
                // the UI thread.
                Handlers.sharedUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable content = new BitmapDrawable(textView.getResources(), bitmap);
                        show(textView, drawable, loader, content, bitmap.getWidth(), bitmap.getHeight());
                        refresh(textView, drawable);
                    }
                });
            }

            @Override
            public void onLoadFailed() {
                Handlers.sharedUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        show(textView, drawable, loader, loader.getErrorDrawable(), -1, -1);
                        refresh(textView, drawable);
                    }
                });
            }
        };
        String[] video = videos.get(src);
        if (video != null) {
            // Videos load their poster, at index 1; the video url at index 0 is used only for
            // clicks.
            loader.loadVideoImage(video[1], callback);
        } else {
            loader.loadImage(src, callback);
        }
        return drawable;
    }

    /**
     * width、height 为 -1 时取 content 的固有尺寸，再按 loader 的宽度规则缩放
     */
    private static void show(TextView textView, ImageDrawable target, HtmlImageLoader loader, Drawable content,
                             int width, int height) {
        // The intrinsic size is taken only when -1 was passed. A null content keeps -1 and falls
        // to the default square below.
        if (width < 0 && content != null) {
            width = content.getIntrinsicWidth();
            height = content.getIntrinsicHeight();
        }
        if (width <= 0 || height <= 0) {
            // At density 2, 90 dp gives a 180 x 180 px square; adding 0.5f rounds.
            width = height = (int) (DEFAULT_SIZE_DP * textView.getResources().getDisplayMetrics().density + 0.5f);
        }
        int maxWidth = loader.getMaxWidth();
        // Scaling keeps the aspect ratio: 2000 x 1000 with maxWidth 600 becomes 600 x 300, and
        // with fitWidth a 300 x 150 image grows to 600 x 300. Height stays at least 1, so 10000 x
        // 5 gives 600 x 1.
        if (maxWidth > 0 && (width > maxWidth || loader.fitWidth())) {
            height = Math.max(1, Math.round((float) height * maxWidth / width));
            width = maxWidth;
        }
        target.setContent(content, width, height);
    }

    /**
     * 只在 TextView 仍显示这张图时重设文字，使新尺寸生效
     */
    private static void refresh(TextView textView, Drawable drawable) {
        CharSequence text = textView.getText();
        if (!(text instanceof Spanned)) {
            return;
        }
        for (ImageSpan span : ((Spanned) text).getSpans(0, text.length(), ImageSpan.class)) {
            // This is an identity check: a drawable from an earlier into() call is no longer in
            // the text, so its late load changes nothing.
            if (span.getDrawable() == drawable) {
                // Setting the same text again makes the TextView lay it out with the drawable's
                // new bounds.
                textView.setText(text);
                return;
            }
        }
    }

    private void setImageClicks(final SpannableStringBuilder builder, Map<String, String[]> videos) {
        ImageSpan[] spans = builder.getSpans(0, builder.length(), ImageSpan.class);
        // Spans are sorted by start offset so the image list follows reading order.
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return builder.getSpanStart(a) - builder.getSpanStart(b);
            }
        });
        final List<String> images = new ArrayList<>();
        for (ImageSpan span : spans) {
            String src = span.getSource();
            String[] video = videos.get(src);
            ClickableSpan click;
            if (video != null) {
                final String videoUrl = video[0];
                click = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (onTagClickListener != null) {
                            onTagClickListener.onVideoClick(widget.getContext(), videoUrl);
                        }
                    }
                };
            } else {
                // Positions count img spans only, so img, video, img gives positions 0 and 1.
                final int position = images.size();
                images.add(src);
                click = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (onTagClickListener != null) {
                            // The list is complete before any click can happen, and each click
                            // gets its own copy.
                            onTagClickListener.onImageClick(widget.getContext(), new ArrayList<>(images), position);
                        }
                    }
                };
            }
            // The click span covers the same range as the image, so a tap on the image reaches it.
            builder.setSpan(click, builder.getSpanStart(span), builder.getSpanEnd(span),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void setLinkClicks(SpannableStringBuilder builder) {
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            final String url = span.getURL();
            // The url and text are captured now, and the click reports them even if the builder
            // changes later.
            final String text = builder.subSequence(start, end).toString();
            // The URLSpan is removed so a tap goes only to the listener; with no listener set, the
            // tap does nothing.
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onLinkClick(widget.getContext(), url, text);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * ImageSpan 持有的图：内容与尺寸在加载后替换
     */
    private static class ImageDrawable extends Drawable {

        private Drawable content;

        /**
         * ImageSpan sizes itself from this drawable's bounds. The content gets the same bounds, so
         * it is stretched to fill them.
         */
        void setContent(Drawable content, int width, int height) {
            this.content = content;
            setBounds(0, 0, width, height);
            if (content != null) {
                content.setBounds(0, 0, width, height);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (content != null) {
                content.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
