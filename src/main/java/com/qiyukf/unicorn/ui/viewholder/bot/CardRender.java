/*
 * Builds one card item's view and appends it to a container. Image items inflate an image block
 * that is sized once the bitmap loads, and all other items become a styled text block. Width, text
 * size and gravity depend on whether the card sits inside a chat bubble. Per-item flags, color and
 * alignment come from the card item.
 */
package com.qiyukf.unicorn.ui.viewholder.bot;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.nim.uikit.ImageLoaderKit;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.protocol.attach.bot.notification.CardTemplate;
import com.zentavo.sdk.R;

public class CardRender {

    public static void render(final CardTemplate.CardItem cardItem, ViewGroup container, final int columnCount, boolean isInBubble) {
        if (TextUtils.equals("image", cardItem.getType())) {
            Resources resources = container.getResources();
            // The base width is the bubble content limit inside a bubble, or the full screen width
            // otherwise, minus the container's left and right padding.
            final float maxImageWidth = (isInBubble ? resources.getDimension(R.dimen.ysf_bubble_content_max_width) : ScreenUtils.getScreenWidth())
                    - container.getPaddingLeft() - container.getPaddingRight();
            // The usable width is split evenly among the columnCount images in a row, e.g. 300 px
            // across 3 gives 100 px each; a columnCount of zero makes this infinite.
            final float childWidth = maxImageWidth / columnCount;

            View imageBlock = LayoutInflater.from(container.getContext()).inflate(R.layout.ysf_message_item_card_image, container, false);
            final ImageView cardImage = (ImageView) imageBlock.findViewById(R.id.ysf_card_image);
            // The block is added before the bitmap arrives, so its position among the container's
            // children follows call order, not load order.
            container.addView(imageBlock);
            ImageLoaderKit.loadBitmap(cardItem.getValue(), new ImageLoaderListener() {
                @Override
                public void onLoadComplete(Bitmap bitmap) {
                    DisplayMetrics displayMetrics = cardImage.getResources().getDisplayMetrics();
                    float density = displayMetrics.density;
                    // Bitmap pixel width is scaled by screen density, then capped at the column
                    // share; e.g. a 60 px bitmap at density 2 gives 120, capped to 100 if
                    // childWidth is 100.
                    int imageWidth = (int) Math.min(bitmap.getWidth() * density, childWidth);

                    cardImage.setImageBitmap(bitmap);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardImage.getLayoutParams();
                    layoutParams.width = imageWidth;
                    layoutParams.gravity = getGravity(cardItem);
                    cardImage.setLayoutParams(layoutParams);
                }

                // On failure the inflated block stays in the container with no bitmap and its
                // default layout params.
                @Override
                public void onLoadFailed(Throwable e) {
                }
            });
        } else {
            TextView textBlock = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.ysf_message_item_card_text, container, false);
            container.addView(textBlock);
            textBlock.setText(cardItem.getValue());
            textBlock.setTextColor(getColor(cardItem));
            // setTextSize with a single argument uses sp units.
            textBlock.setTextSize(isInBubble ? 14 : 16);
            textBlock.setGravity(getGravity(cardItem));
            // Flag 8 limits the text to one line, otherwise up to three; flags 1, 2 and 4 below
            // add bold, slant and underline independently.
            textBlock.setMaxLines(cardItem.hasFlag(8) ? 1 : 3);
            TextPaint textPaint = textBlock.getPaint();
            if (cardItem.hasFlag(1)) {
                textPaint.setFakeBoldText(true);
            }
            if (cardItem.hasFlag(2)) {
                // Non-empty text gets one trailing space before the slant is applied.
                addBlank(cardItem, textBlock);
                textPaint.setTextSkewX(-0.2f);
            }
            if (cardItem.hasFlag(4)) {
                textPaint.setUnderlineText(true);
            }
        }
    }

    private static void addBlank(CardTemplate.CardItem cardItem, TextView textBlock) {
        if (!TextUtils.isEmpty(cardItem.getValue())) {
            textBlock.setText(cardItem.getValue().concat(" "));
        }
    }

    /**
     * Any string that Color.parseColor rejects falls back to black.
     */
    private static int getColor(CardTemplate.CardItem cardItem) {
        try {
            return Color.parseColor(cardItem.getColor());
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * right maps to END and left or any other value to START, so under right-to-left layouts the
     * sides swap.
     */
    private static int getGravity(CardTemplate.CardItem cardItem) {
        String align = cardItem.getAlign();
        switch (align) {
            case "center":
                return Gravity.CENTER;

            case "right":
                return Gravity.END;

            case "left":
            default:
                return Gravity.START;
        }
    }

}
