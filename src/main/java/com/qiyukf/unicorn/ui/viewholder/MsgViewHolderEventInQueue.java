/*
 * Binds a queue notification: its content is shown as HTML in the title, capped at 202 dp wide,
 * and the button offers to leave the queue. A cancelled attachment shows a disabled grey button.
 * Otherwise, a click marks the attachment cancelled, notifies the adapter's click listener and
 * saves the updated message.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.view.View;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.unicorn.protocol.attach.notification.InQueueAttachment;
import com.qiyukf.unicorn.util.HtmlEx;
import com.zentavo.sdk.R;

public class MsgViewHolderEventInQueue extends MsgViewHolderEventBase {

    public MsgViewHolderEventInQueue() {

    }

    @Override
    protected void bindContentView() {
        super.bindContentView();
        final InQueueAttachment attachment = (InQueueAttachment) message.getAttachment();
        HtmlEx.displayHtmlText(ysfTvMsgEventBaseTitle, attachment.getContent(),
                ScreenUtils.dp2px(202.0F), message.getSessionId());

        ysfBtnMsgEventBase.setText(attachment.getContent());

        if (attachment.isCancel()) {
            // This branch attaches no click listener, and the disabled button does not deliver
            // taps.
            ysfBtnMsgEventBase.setEnabled(false);
            ysfBtnMsgEventBase.setTextColor(context.getResources().getColor(R.color.ysf_grey_999999));
            ysfBtnMsgEventBase.setText(context.getString(R.string.ysf_cancel_in_queue));
        } else {
            ysfBtnMsgEventBase.setEnabled(true);
            ysfBtnMsgEventBase.setTextColor(context.getResources().getColor(R.color.ysf_grey_666666));
            ysfBtnMsgEventBase.setText(context.getString(R.string.ysf_cancel_in_queue));
            ysfBtnMsgEventBase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens without an adapter listener. The flag is set before
                    // updateMessage so the stored message records the cancellation, and the next
                    // bind shows the disabled state.
                    if (getAdapter().getViewHolderClickEventListener() != null) {
                        attachment.setCancel(true);
                        getAdapter().getViewHolderClickEventListener().quitQueueEvent();
                        NIMClient.getService(MsgService.class).updateMessage(message, true);
                    }
                }
            });
        }
    }
}
