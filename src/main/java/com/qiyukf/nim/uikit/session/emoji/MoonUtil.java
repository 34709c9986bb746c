/*
 * Rewrites message text into spanned text for a `TextView`. `replaceEmoticonAndATags` runs the
 * link pass first and then the emoticon pass over its output, so labels get emoji too and link
 * spans move with the edits. `replaceEmojiEmoticons` does the emoticon pass and then puts an
 * `EmojiSpan` over each img tag. The picture loads later and is swapped into the span. All methods
 * share the static tag table and patterns.
 */
package com.qiyukf.nim.uikit.session.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import com.qiyukf.nim.uikit.ImageLoaderKit;
import com.qiyukf.nim.uikit.session.helper.CustomURLSpan;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.zentavo.sdk.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message text as shown: emoticon tags such as "[大笑]" become their emoji, HTML links
 * ({@code <a href="url">label</a>}) become tappable labels, and a staff's custom emoticons
 * ({@code <img src="url">}) become their pictures.
 */
public class MoonUtil {

    /**
     * The emoticons, tag and emoji, in the picker's order.
     */
    static final String[][] EMOTICONS = {
            {"[大笑]", "\uD83D\uDE03"}, {"[可爱]", "\uD83D\uDE0A"}, {"[色]", "\uD83D\uDE0D"}, {"[嘘]", "\uD83E\uDD2B"},
            {"[亲]", "\uD83D\uDE18"}, {"[呆]", "\uD83D\uDE33"}, {"[口水]", "\uD83E\uDD24"}, {"[汗]", "\uD83D\uDE05"},
            {"[呲牙]", "\uD83D\uDE01"}, {"[鬼脸]", "\uD83D\uDE1C"}, {"[害羞]", "\u263A\uFE0F"}, {"[偷笑]", "\uD83E\uDD2D"},
            {"[调皮]", "\uD83D\uDE1D"}, {"[可怜]", "\uD83E\uDD7A"}, {"[惊讶]", "\uD83D\uDE2E"}, {"[委屈]", "\uD83D\uDE1E"},
            {"[流泪]", "\uD83D\uDE22"}, {"[嚎哭]", "\uD83D\uDE2D"}, {"[怒]", "\uD83D\uDE20"}, {"[酷]", "\uD83D\uDE0E"},
            {"[疑问]", "\uD83E\uDD14"}, {"[晕]", "\uD83D\uDE35"}, {"[睡着]", "\uD83D\uDE34"}, {"[强]", "\uD83D\uDC4D"},
            {"[弱]", "\uD83D\uDC4E"}, {"[OK]", "\uD83D\uDC4C"}, {"[鼓掌]", "\uD83D\uDC4F"}, {"[握手]", "\uD83E\uDD1D"},
            {"[爱心]", "\u2764\uFE0F"}, {"[心碎]", "\uD83D\uDC94"}, {"[玫瑰]", "\uD83C\uDF39"}, {"[太阳]", "\u2600\uFE0F"},
            {"[咖啡]", "\u2615"}, {"[蛋糕]", "\uD83C\uDF82"}, {"[礼物]", "\uD83C\uDF81"},
    };

    /**
     * Tag to emoji, filled from `EMOTICONS` once, when the class loads.
     */
    private static final Map<String, String> EMOJI = new HashMap<>();

    static {
        for (String[] emoticon : EMOTICONS) {
            EMOJI.put(emoticon[0], emoticon[1]);
        }
    }

    /**
     * A bracket pair holding one to four characters that are not brackets. Longer tags never
     * match, and matched tags not in `EMOJI` are left as typed.
     */
    private static final Pattern EMOTICON_TAG = Pattern.compile("\\[[^\\[\\]]{1,4}]");

    /**
     * Group 1 is the double-quoted href and group 2 is the label. The label is lazy, so two links
     * stay separate, and `DOTALL` lets it span lines.
     */
    private static final Pattern A_TAG = Pattern.compile("<a\\s[^>]*?href=\"([^\"]*)\"[^>]*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Group 1 is the src, which must be double-quoted and non-empty.
     */
    private static final Pattern CUSTOM_EMOJI = Pattern.compile("<img\\s[^>]*?src=\"([^\"]+)\"[^>]*>",
            Pattern.CASE_INSENSITIVE);

    /**
     * Known tags become their emoji; spans of the text are kept. Null gives an empty text.
     */
    public static SpannableString replaceEmoticons(Context context, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // Matches run on a fixed copy, so their offsets are for the original text. `shift` maps
        // them into the builder: if a four-character tag becomes a two-character emoji, shift is
        // -2, and a tag at index 10 is then replaced at 8.
        Matcher matcher = EMOTICON_TAG.matcher(builder.toString());
        int shift = 0;
        while (matcher.find()) {
            String emoji = EMOJI.get(matcher.group());
            // Unknown tags stay, and shift does not change.
            if (emoji != null) {
                builder.replace(matcher.start() + shift, matcher.end() + shift, emoji);
                shift += emoji.length() - matcher.group().length();
            }
        }
        return new SpannableString(builder);
    }

    /**
     * Each link is replaced by its label, which opens the link when tapped. sessionId is the
     * conversation the text belongs to (null outside one); links open the same in any.
     */
    public static SpannableString replaceATags(Context context, String text, String sessionId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String source = text == null ? "" : text;
        Matcher matcher = A_TAG.matcher(source);
        // `last` is the end of the previous match; the text between matches is copied as it is.
        int last = 0;
        while (matcher.find()) {
            builder.append(source, last, matcher.start());
            int start = builder.length();
            builder.append(matcher.group(2));
            // The span covers just the appended label. For example, `see <a href="u">here</a>!`
            // becomes "see here!" with a link on "here".
            builder.setSpan(new CustomURLSpan(matcher.group(1)), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        // Copies the text after the last link; with no links, this is the whole text.
        builder.append(source, last, source.length());
        return new SpannableString(builder);
    }

    public static SpannableString replaceEmoticonAndATags(Context context, String text, String sessionId) {
        // Links are replaced first, so the emoticon pass sees labels as plain text and the builder
        // carries the URL spans through its replacements.
        return replaceEmoticons(context, replaceATags(context, text, sessionId));
    }

    public static void matchEmoticonAndATags(Context context, TextView textView, String text, String sessionId) {
        textView.setText(replaceEmoticonAndATags(context, text, sessionId));
    }

    /**
     * Whether the text holds a staff's custom emoticon (an img tag).
     */
    public static boolean isCustomEmojiMessage(String content) {
        // Null content gives false.
        return content != null && CUSTOM_EMOJI.matcher(content).find();
    }

    /**
     * Emoticon tags as in replaceEmoticons; each custom emoticon shows a loading mark, then its
     * picture at twice the text size once loaded (textView is drawn again if it still shows it).
     */
    public static SpannableString replaceEmojiEmoticons(Context context, String content, final TextView textView) {
        SpannableString emoticons = replaceEmoticons(context, content);
        SpannableStringBuilder builder = new SpannableStringBuilder(emoticons);
        // The picture's side in pixels: text size 16 px gives 32.
        final int size = (int) (textView.getTextSize() * 2);
        // Offsets refer to the emoticon-replaced text, and the shift maps them into the builder.
        Matcher matcher = CUSTOM_EMOJI.matcher(emoticons.toString());
        int shift = 0;
        while (matcher.find()) {
            final EmojiSpan span = new EmojiSpan(context.getResources().getDrawable(R.drawable.ysf_ic_emoji_loading, null), size);
            // Each img tag becomes one object-replacement character that carries the span. A
            // 20-character tag adds 1 - 20 = -19 to shift.
            builder.replace(matcher.start() + shift, matcher.end() + shift, "\uFFFC");
            builder.setSpan(span, matcher.start() + shift, matcher.start() + shift + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shift += 1 - matcher.group().length();
            // Each tag starts its own load; the callback holds on to this span and this view.
            ImageLoaderKit.loadBitmap(matcher.group(1), new ImageLoaderListener() {
                @Override
                public void onLoadComplete(Bitmap bitmap) {
                    // The loaded picture goes into the same span object, at the same size.
                    span.setDrawable(new BitmapDrawable(textView.getResources(), bitmap), size);
                    CharSequence shown = textView.getText();
                    // The view may now be showing another message. It is redrawn only if its
                    // current text still holds this span.
                    if (shown instanceof Spanned && ((Spanned) shown).getSpanStart(span) >= 0) {
                        textView.setText(shown);
                    }
                }

                // On failure the loading mark stays.
                @Override
                public void onLoadFailed(Throwable throwable) {
                }
            });
        }
        return new SpannableString(builder);
    }

    /**
     * Draws its drawable in place of the character it covers, resting on the bottom of the line.
     */
    private static class EmojiSpan extends ReplacementSpan {

        private Drawable drawable;

        EmojiSpan(Drawable drawable, int size) {
            setDrawable(drawable, size);
        }

        /**
         * Bounds are a size-by-size square; `getSize` and `draw` take their measures from them.
         */
        void setDrawable(Drawable drawable, int size) {
            drawable.setBounds(0, 0, size, size);
            this.drawable = drawable;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // With a size of 32, the span is 32 wide and sets ascent and top to -32 with no
            // descent, so the line is tall enough for the picture.
            Rect bounds = drawable.getBounds();
            if (fm != null) {
                fm.ascent = fm.top = -bounds.bottom;
                fm.descent = fm.bottom = 0;
            }
            return bounds.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // Save and restore keep the translation from reaching the rest of the text.
            canvas.save();
            // Moves to the span's left edge and to the line bottom minus the picture's height.
            canvas.translate(x, bottom - drawable.getBounds().bottom);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
