/*
 * Checks that HtmlText turns an HTML fragment into TextView spans that carry behaviour: a link
 * span that reports to the tag-click listener, and an image span whose drawable holds a
 * placeholder until the image loader answers with a bitmap. The loader keeps each callback instead
 * of answering at once, so the test decides when the image arrives. After that the main looper is
 * drained so any update the callback posted has run before the bounds are read.
 */
package com.qiyukf.basesdk.utils.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtmlTextTest {

    /** A link tap reaches the listener; an image shows the placeholder until the loader answers, then the bitmap, capped to the max width. */
    @Test
    public void linkTapReachesListenerAndLoadedImageReplacesPlaceholder() {
        // Built on the Robolectric application context; spans need no activity or window.
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        // Callbacks handed to the loader, kept so the test can complete the load later.
        final List<HtmlImageLoader.Callback> pending = new ArrayList<>();
        // A single log shared by the loader and the click listener; it is sorted before the final
        // comparison so the order in which spans are tapped does not matter.
        final List<String> clicks = new ArrayList<>();
        HtmlText.from("<a href=\"http://x.test/a\">go</a><img src=\"http://x.test/1.png\">")
                .setImageLoader(new HtmlImageLoader() {
                    @Override
                    public void loadImage(String url, Callback callback) {
                        // Logged next to the clicks, so the final assertion also proves that
                        // exactly one load was requested, for the img src.
                        clicks.add("load " + url);
                        pending.add(callback);
                    }

                    @Override
                    public void loadVideoImage(String url, Callback callback) {
                    }

                    @Override
                    public Drawable getDefaultDrawable() {
                        // The placeholder; a ColorDrawable has no intrinsic width or height (both
                        // -1), so its bounds are whatever HtmlText gives it.
                        return new ColorDrawable();
                    }

                    @Override
                    public Drawable getErrorDrawable() {
                        return null;
                    }

                    @Override
                    public int getMaxWidth() {
                        // Width cap: the 200x50 bitmap below must come out 100 wide, keeping its
                        // 4:1 ratio, so 25 high.
                        return 100;
                    }

                    @Override
                    public boolean fitWidth() {
                        // With fitWidth false, the expected 100x25 bounds show that an image wider
                        // than the cap is still scaled down.
                        return false;
                    }
                })
                .setOnTagClickListener(new OnTagClickListener() {
                    @Override
                    public void onImageClick(Context context, List<String> imageList, int position) {
                        clicks.add("image " + imageList + " " + position);
                    }

                    @Override
                    public void onLinkClick(Context context, String url, String text) {
                        clicks.add("link " + url + " " + text);
                    }

                    @Override
                    public void onVideoClick(Context context, String value) {
                    }
                })
                .into(textView);

        Spanned text = (Spanned) textView.getText();
        // Taps every clickable span, so both the link and the image must be clickable for both
        // listener entries to appear.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(textView);
        }
        // Taken before the load completes; the assertSame at the end shows the same drawable is
        // updated in place, not replaced.
        Drawable image = text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
        // Copied, since the drawable's bounds change once the bitmap arrives.
        Rect placeholder = new Rect(image.getBounds());

        // A bitmap twice the max width, so the cap has to act.
        pending.get(0).onLoadComplete(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();

        Collections.sort(clicks);
        assertEquals("[image [http://x.test/1.png] 0, link http://x.test/a go, load http://x.test/1.png]",
                clicks.toString());
        // The placeholder is square.
        assertEquals(placeholder.width(), placeholder.height());
        // 200x50 scaled by 100/200 gives 100x25, placed at the origin.
        assertEquals(new Rect(0, 0, 100, 25), image.getBounds());
        Spanned shown = (Spanned) textView.getText();
        assertSame(image, shown.getSpans(0, shown.length(), ImageSpan.class)[0].getDrawable());
    }
}
