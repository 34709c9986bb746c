/*
 * Shows a robot question message as plain text taken from its RobotQuestionAttachment's question,
 * instead of the message body.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.widget.TextView;

import com.qiyukf.nim.uikit.session.viewholder.MsgViewHolderText;
import com.qiyukf.unicorn.protocol.attach.request.RobotQuestionAttachment;

public class MsgViewHolderRobotQuestion extends MsgViewHolderText {

    @Override
    protected void setText(TextView textView) {
        RobotQuestionAttachment attachment = (RobotQuestionAttachment) message.getAttachment();
        textView.setText(attachment.getQuestion());
    }
}
