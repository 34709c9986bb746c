/*
 * Provides the shared layout for event-style chat bubbles: a title text view above a button row
 * with a divider, inflated from one layout resource. Subclasses call super.bindContentView first,
 * which picks the bubble background from the message direction, and then fill the title and
 * configure the button themselves. The background comes from the app's UI customization when that
 * supplies a positive resource id, and from a built-in selector otherwise.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.nim.uikit.session.helper.ClickMovementMethod;
import com.qiyukf.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.UICustomization;
import com.zentavo.sdk.R;

public abstract class MsgViewHolderEventBase extends MsgViewHolderBase {

    protected TextView ysfTvMsgEventBaseTitle;

    protected Button ysfBtnMsgEventBase;

    protected LinearLayout ysfLlMsgEventBaseBtnParent;

    protected LinearLayout ysfDividerEvaluationEventLine;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_msg_holder_event_base;
    }

    @Override
    protected void inflateContentView() {
        ysfTvMsgEventBaseTitle = (TextView) findViewById(R.id.ysf_tv_msg_event_base_title);
        ysfBtnMsgEventBase = (Button) findViewById(R.id.ysf_btn_msg_event_base);
        ysfLlMsgEventBaseBtnParent = (LinearLayout) findViewById(R.id.ysf_ll_msg_event_base_btn_parent);
        ysfDividerEvaluationEventLine = (LinearLayout) findViewById(R.id.ysf_divider_evaluation_event_line);
        // Touches on the title are handed to a ClickMovementMethod instance; subclasses render
        // HTML text into this view when they bind.
        ysfTvMsgEventBaseTitle.setOnTouchListener(ClickMovementMethod.newInstance());
    }

    @Override
    protected void bindContentView() {
        layoutDirection();
    }

    @Override
    protected int leftBackground() {
        return super.leftBackground();
    }

    @Override
    protected int rightBackground() {
        return super.rightBackground();
    }

    private void layoutDirection() {
        contentContainer.setBackgroundResource(isReceivedMessage() ? leftBgResId() : rightBgResId());
    }

    /**
     * A customization value of 0 or less counts as unset, so with no customization, or with
     * msgItemBackgroundLeft of 0, the default left selector is returned; rightBgResId follows the
     * same rule for outgoing messages.
     */
    protected int leftBgResId() {
        UICustomization customization = UnicornImpl.getOptions().uiCustomization;
        return (customization != null && customization.msgItemBackgroundLeft > 0) ?
                customization.msgItemBackgroundLeft :
                R.drawable.ysf_msg_back_left_selector;
    }

    protected int rightBgResId() {
        UICustomization customization = UnicornImpl.getOptions().uiCustomization;
        return (customization != null && customization.msgItemBackgroundRight > 0) ?
                customization.msgItemBackgroundRight :
                R.drawable.ysf_msg_blue_back_rigth_selector;
    }

}
