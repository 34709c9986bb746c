/*
 * A notification row that takes its text from the attachment: staff assignment gives its
 * context-formatted display text, session timeout gives its message, and anything else gives the
 * message content.
 */
package com.qiyukf.nim.uikit.session.viewholder;

import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.AssignStaffAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.SessionTimeoutAttachment;

public class MsgViewHolderTips extends MsgViewHolderNotification {

    public MsgViewHolderTips() {
    }

    @Override
    protected String getDisplayText() {
        // The parent calls this twice per bind, so these type checks run twice.
        MsgAttachment attachment = message.getAttachment();

        if (attachment instanceof AssignStaffAttachment) {
            return ((AssignStaffAttachment) attachment).getDisplayText(context).toString();
        } else if (attachment instanceof SessionTimeoutAttachment) {
            return ((SessionTimeoutAttachment) attachment).getMessage();
        } else {
            return message.getContent();
        }
    }
}
