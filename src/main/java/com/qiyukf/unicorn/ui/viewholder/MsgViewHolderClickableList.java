/*
 * Base view holder for a message bubble made of header text, tappable rows and footer text.
 * inflateContentView finds the views of the clickable-list layout. bindContentView then fills them
 * from the abstract getters: the header and footer through setText, then one inflated row per
 * entry. Subclasses label each row in setItemText and handle taps in onItemClick. The rich-text
 * and clickable hooks default to plain text and tappable rows.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qiyukf.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.qiyukf.unicorn.util.HtmlEx;
import com.zentavo.sdk.R;

import java.util.List;

/**
 * A bubble with a header, a list of tappable entries and a footer (robot answers, staff groups).
 * Subclasses give the texts and entries and handle the taps; they may add views of their own to
 * content, below the footer.
 */
public abstract class MsgViewHolderClickableList<T> extends MsgViewHolderBase {

    /**
     * Protected so that subclasses can append their own views. bindContentView never clears it and
     * clears only the items container.
     */
    protected ViewGroup content;

    private TextView header;
    private ViewGroup items;
    private TextView footer;

    protected abstract String getHeaderString();

    protected abstract String getFooterString();

    protected abstract List<T> getEntryList();

    protected abstract void setItemText(TextView title, T entry);

    protected abstract void onItemClick(T entry);

    /**
     * Whether the entries still take taps; when not, they are drawn grey and taps do nothing.
     */
    protected boolean isClickable() {
        return true;
    }

    protected boolean isHeaderRichText() {
        return false;
    }

    protected boolean isFooterRichText() {
        return false;
    }

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_clickable_list;
    }

    @Override
    protected void inflateContentView() {
        content = (ViewGroup) findViewById(R.id.ysf_clickable_list_content);
        header = (TextView) findViewById(R.id.ysf_clickable_list_header);
        items = (ViewGroup) findViewById(R.id.ysf_clickable_list_items);
        footer = (TextView) findViewById(R.id.ysf_clickable_list_footer);
    }

    @Override
    protected void bindContentView() {
        setText(header, getHeaderString(), isHeaderRichText());
        setText(footer, getFooterString(), isFooterRichText());

        // Earlier rows are removed first, so a repeated bind does not stack new rows onto those of
        // a previous message.
        items.removeAllViews();
        List<T> entries = getEntryList();
        // A null list leaves the items area empty while the header and footer are already set; an
        // empty list ends the same way through the loop.
        if (entries == null) {
            return;
        }
        // Read once, so every row in this bind follows the same answer.
        boolean clickable = isClickable();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final T entry : entries) {
            // Inflated with items as the parent but not attached (false), so the row gets the
            // container's layout params, and addView attaches it below.
            TextView item = (TextView) inflater.inflate(R.layout.ysf_message_item_clickable_item, items, false);
            setItemText(item, entry);
            if (clickable) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(entry);
                    }
                });
            } else {
                // A row that cannot be clicked gets no listener and only a grey text colour.
                item.setTextColor(context.getResources().getColor(R.color.ysf_grey_999999));
            }
            items.addView(item);
        }
    }

    private void setText(TextView textView, String text, boolean richText) {
        // A null or empty text hides the view with GONE, so it leaves no blank space. The VISIBLE
        // setting below restores a view that an earlier bind had hidden.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        if (richText) {
            // Rich text is rendered as HTML, with images capped at the bubble's maximum rich-image
            // width in pixels, and the message's session id is passed along.
            int maxImageWidth = (int) context.getResources().getDimension(R.dimen.ysf_bubble_content_rich_image_max_width);
            HtmlEx.displayHtmlText(textView, text, maxImageWidth, message.getSessionId());
        } else {
            textView.setText(text);
        }
    }
}
