/*
 * Renders a centred notice row with no avatar. Inflation finds the label once and applies the
 * global tips text size and color when they are set. Each bind reads getDisplayText: an empty text
 * hides the label, and any other text goes through emoticon and tag matching with link taps
 * enabled. Subclasses override only getDisplayText to supply different text.
 */
package com.qiyukf.nim.uikit.session.viewholder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.nim.uikit.session.emoji.MoonUtil;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.UICustomization;
import com.zentavo.sdk.R;

/**
 * 通知类消息ViewHolder基类
 */


public class MsgViewHolderNotification extends MsgViewHolderBase {
    private TextView notificationTextView;

    public MsgViewHolderNotification() {
    }

    @Override
    protected int getContentResId() {

        return R.layout.ysf_message_item_notification;
    }

    @Override
    protected void inflateContentView() {
        notificationTextView = (TextView) view.findViewById(R.id.ysf_message_item_notification_label);
        UICustomization customization = UnicornImpl.getOptions().uiCustomization;
        if (customization != null) {
            // A size of zero or less, or a color of 0, counts as unset, so the layout's own size
            // and color stay.
            if (customization.tipsTextSize > 0) {
                notificationTextView.setTextSize(customization.tipsTextSize);
            }
            if (customization.tipsTextColor != 0) {
                notificationTextView.setTextColor(customization.tipsTextColor);
            }
        }
    }

    @Override
    protected void bindContentView() {
        // getDisplayText is called twice during a bind, so an override should return the same text
        // on both calls. Visibility is set in both branches so that a label hidden for one message
        // is shown again for the next.
        if (TextUtils.isEmpty(getDisplayText())) {
            notificationTextView.setVisibility(View.GONE);
        } else {
            notificationTextView.setVisibility(View.VISIBLE);
            handleTextNotification(getDisplayText());
        }
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean showAvatar() {
        return false;
    }

    protected String getDisplayText() {
        return message.getContent();
    }

    private void handleTextNotification(String text) {
        // The session id goes with the text, so tags can be matched against the current session
        // while emoticons are replaced.
        MoonUtil.matchEmoticonAndATags(context, notificationTextView, text, message.getSessionId());

        //设置跳链接的方式
        notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
