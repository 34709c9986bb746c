/*
 * Shows a text message in a bubble. Inflation finds the views once, installs a ClickMovementMethod
 * as the body's touch listener, and applies any custom text size. Each bind runs in a fixed order:
 * it styles the bubble by direction, fills the body with emoticon-replaced and link-converted
 * text, then shows an action button when the message extension holds an "action" object. A
 * customization value of 0, or a resource id of 0 or less, falls back to a built-in drawable or
 * color.
 */
package com.qiyukf.nim.uikit.session.viewholder;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.nim.uikit.session.emoji.MoonUtil;
import com.qiyukf.nim.uikit.session.helper.ClickMovementMethod;
import com.qiyukf.nim.uikit.session.helper.CustomURLSpan;
import com.qiyukf.nim.uikit.session.helper.SpanUtil;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.session.SessionHelper;
import com.qiyukf.unicorn.uicustom.UIConfigManager;
import com.zentavo.sdk.R;

import org.json.JSONObject;

public class MsgViewHolderText extends MsgViewHolderBase {
    protected TextView bodyTextView;
    protected ClickMovementMethod clickMovementMethod = null;
    private LinearLayout llNimMessageItemTextParent;
    private TextView tvNimMessageItemUrlButton;
    private TextView tvNimMessageItemUrlLine;
    private String webJumpUrl;
    protected ImageView ivMessageItemRichPic;
    protected ImageView messageItemRichGif;
    /**
     * The url is read when the button is tapped, so the click opens whatever the most recent
     * setWebButtonUI call on this holder stored.
     */
    protected View.OnClickListener webJumpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomURLSpan.onURLClick(context, webJumpUrl, "");
        }
    };

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_text;
    }

    @Override
    protected void inflateContentView() {
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
        tvNimMessageItemUrlButton = (TextView) findViewById(R.id.tv_nim_message_item_url_button);
        llNimMessageItemTextParent = (LinearLayout) findViewById(R.id.ll_nim_message_item_text_parent);
        tvNimMessageItemUrlLine = (TextView) findViewById(R.id.tv_nim_message_item_url_line);
        messageItemRichGif = (ImageView) findViewById(R.id.message_item_rich_gif);
        clickMovementMethod = ClickMovementMethod.newInstance();
        bodyTextView.setOnTouchListener(clickMovementMethod);
        ivMessageItemRichPic = (ImageView) findViewById(R.id.iv_message_item_rich_pic);
        setTextSize();
    }

    @Override
    protected void bindContentView() {

        // setWebButtonUI runs after setStyle, so when an action is present its background replaces
        // the one setStyle chose.
        setStyle();
        setText(bodyTextView);
        setWebButtonUI();
    }

    protected void setWebButtonUI() {
        // When the extension yields no "action" object, both the button and its divider line are
        // hidden.
        JSONObject action = JSONHelper.getJSONObject(message.getExtension(), "action");
        if (action != null) {
            tvNimMessageItemUrlButton.setVisibility(View.VISIBLE);
            tvNimMessageItemUrlLine.setVisibility(View.VISIBLE);
            UICustomization customization = UnicornImpl.getOptions().uiCustomization;
            // With an action, the left background is used whatever the message direction. If no
            // custom left background is set, the body also gets a fixed padding of 35 pixels on
            // every side.
            if (customization != null && customization.msgItemBackgroundLeft > 0) {
                llNimMessageItemTextParent.setBackgroundResource(customization.msgItemBackgroundLeft);
            } else {
                bodyTextView.setPadding(35, 35, 35, 35);
                llNimMessageItemTextParent.setBackgroundResource(R.drawable.ysf_msg_back_left_selector);
            }
            // An empty or missing label falls back to a fixed default button text.
            if (!TextUtils.isEmpty(JSONHelper.getString(action, "label"))) {
                tvNimMessageItemUrlButton.setText(JSONHelper.getString(action, "label"));
            } else {
                tvNimMessageItemUrlButton.setText("知道了");
            }
            webJumpUrl = JSONHelper.getString(action, "url");
            // The listener is attached only when a url is present.
            if (!TextUtils.isEmpty(webJumpUrl)) {
                tvNimMessageItemUrlButton.setOnClickListener(webJumpListener);
            }
        } else {
            tvNimMessageItemUrlButton.setVisibility(View.GONE);
            tvNimMessageItemUrlLine.setVisibility(View.GONE);
        }
    }

    protected void setText(TextView textView) {

        // Extension type 2 uses emoticon-and-tag replacement keyed by the session id. Otherwise,
        // custom emoji content uses emoji replacement, which is also given bodyTextView, and all
        // other content uses plain emoticon replacement.
        int type = SessionHelper.getExtensionType(message);
        SpannableString span;
        if (type == 2) {
            span = MoonUtil.replaceEmoticonAndATags(context, message.getContent(), message.getSessionId());
        } else if (MoonUtil.isCustomEmojiMessage(message.getContent())) {
            span = MoonUtil.replaceEmojiEmoticons(context, message.getContent(), bodyTextView);
        } else {
            span = MoonUtil.replaceEmoticons(context, message.getContent());
        }
        // Web links are turned into spans on top of the already-replaced span.
        textView.setText(SpanUtil.replaceWebLinks(context, span));

    }

    private void setStyle() {
        // Received messages get the left background and color. Sent messages get the right ones,
        // and processStyleColor also runs on the bubble. The link color is chosen last because
        // linkColor can reuse the text color set just before it.
        if (isReceivedMessage()) {
            llNimMessageItemTextParent.setBackgroundResource(leftTextBgResId());
            bodyTextView.setTextColor(leftTextColor());
        } else {
            llNimMessageItemTextParent.setBackgroundResource(rightTextBgResId());
            UIConfigManager.getInstance().processStyleColor(llNimMessageItemTextParent);
            bodyTextView.setTextColor(rightTextColor());
        }
        bodyTextView.setLinkTextColor(linkColor(bodyTextView));
    }

    protected int leftTextBgResId() {

        UICustomization customization = UnicornImpl.getOptions().uiCustomization;
        // A custom resource id counts only when it is positive.
        return (customization != null && customization.msgItemBackgroundLeft > 0) ? customization.msgItemBackgroundLeft :
                R.drawable.ysf_msg_back_left_selector;
    }

    protected int rightTextBgResId() {
        UICustomization customization = UnicornImpl.getOptions().uiCustomization;

        return (customization != null && customization.msgItemBackgroundRight > 0) ? customization.msgItemBackgroundRight :
                R.drawable.ysf_msg_blue_back_rigth_selector;
    }

    private int leftTextColor() {
        UICustomization customization = UnicornImpl.getOptions().uiCustomization;
        // A color of 0 means unset, so received text falls back to black.
        if (customization != null && customization.textMsgColorLeft != 0) {
            return customization.textMsgColorLeft;
        }
        return Color.BLACK;
    }

    private int rightTextColor() {
        UICustomization customization = UnicornImpl.getOptions().uiCustomization;
        // A color of 0 means unset, so sent text falls back to white.
        if (customization != null && customization.textMsgColorRight != 0) {
            return customization.textMsgColorRight;
        }
        return Color.WHITE;
    }

    private void setTextSize() {
        UICustomization customization = UnicornImpl.getOptions().uiCustomization;
        if (customization != null && customization.textMsgSize > 0) {
            // Looks up the same body view that is held in bodyTextView.
            TextView textView = (TextView) findViewById(R.id.nim_message_item_text_body);
            textView.setTextSize(customization.textMsgSize);
        }
    }

    /**
     * A custom link color for the message's side wins. Otherwise the current text color is reused,
     * unless its RGB bits are all zero (black at any alpha), in which case the blue link resource
     * is used. For example, black text 0xFF000000 masks to 0 and gives blue links, while white
     * text 0xFFFFFFFF keeps white links.
     */
    private int linkColor(TextView textView) {
        UICustomization customization = UnicornImpl.getOptions().uiCustomization;
        if (customization != null) {
            if (isReceivedMessage() && customization.hyperLinkColorLeft != 0) {
                return customization.hyperLinkColorLeft;
            } else if (!isReceivedMessage() && customization.hyperLinkColorRight != 0) {
                return customization.hyperLinkColorRight;
            }
        }
        int linkTextColor = textView.getCurrentTextColor();
        if ((linkTextColor & 0x00ffffff) == 0) {
            linkTextColor = textView.getResources().getColor(R.color.ysf_text_link_color_blue);
        }
        return linkTextColor;
    }

    /**
     * Both sides return 0 here; the bubble background is set on the content layout by setStyle.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
