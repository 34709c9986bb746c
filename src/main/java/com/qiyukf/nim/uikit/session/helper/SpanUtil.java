package com.qiyukf.nim.uikit.session.helper;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

public class SpanUtil {

    /**
     * Web addresses in the text become CustomURLSpans, except inside text that is a link already
     * (an HTML link's label). The same text is returned.
     */
    public static CharSequence replaceWebLinks(Context context, SpannableString text) {
        // Spans added while matching leave the characters unchanged, so match offsets stay valid.
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            // Any URLSpan overlapping the match, including the labels from replaceATags, leaves
            // the whole match unlinked.
            if (text.getSpans(matcher.start(), matcher.end(), URLSpan.class).length == 0) {
                text.setSpan(new CustomURLSpan(matcher.group()), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
