/*
 * Shows a mixed-reply template as a label followed by one tappable text view per question. A tap
 * builds a MixReplyRequestTemplate and a BotRequestAttachment from that question's label, type,
 * target and params. It links the two objects, wraps them in a custom message for the current
 * session, and passes it to the adapter's event listener to send. If isTmpBtnIsClick() is false, a
 * tap only shows a toast.
 */
package com.qiyukf.unicorn.ui.viewholder.bot;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api2.msg.attachment.bot.BotRequestAttachment;
import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.MixReplyTemplate;
import com.qiyukf.unicorn.protocol.attach.bot.request.MixReplyRequestTemplate;
import com.zentavo.sdk.R;

public class TemplateHolderMixReply extends TemplateHolderBase {

    private TextView ysfTvMixReplyLabel;
    private LinearLayout ysfLlMixReplyQuestionContainer;


    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_mix_reply;
    }

    @Override
    protected void inflateContentView() {
        ysfTvMixReplyLabel = (TextView) findViewById(R.id.ysf_tv_mix_reply_label);
        ysfLlMixReplyQuestionContainer = (LinearLayout) findViewById(R.id.ysf_ll_mix_reply_question_container);
    }

    @Override
    protected void bindContent() {
        MixReplyTemplate template = (MixReplyTemplate) message.getAttachment();
        ysfTvMixReplyLabel.setText(template.getLabel());
        // Clearing the container stops questions from a previous bind of this reused holder from
        // piling up.
        ysfLlMixReplyQuestionContainer.removeAllViews();
        // Each question is final so its own click listener captures it.
        for (final MixReplyTemplate.MixReplyQuestion question : template.getQuestions()) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.ysf_message_tv_mix_reply, ysfLlMixReplyQuestionContainer, false);
            textView.setText(question.getLabel());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isTmpBtnIsClick()) {
                        ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
                        return;
                    }
                    MixReplyRequestTemplate mixReplyRequestTemplate = new MixReplyRequestTemplate();
                    mixReplyRequestTemplate.setLabel(question.getLabel());
                    mixReplyRequestTemplate.setType(question.getType());

                    BotRequestAttachment attachment = new BotRequestAttachment();
                    // A null target or params becomes an empty string; the label and type are
                    // copied unchanged.
                    attachment.setTarget(question.getTarget() == null ? "" : question.getTarget());
                    attachment.setParams(question.getParams() == null ? "" : question.getParams());
                    attachment.setLabel(question.getLabel());
                    attachment.setType(question.getType());
                    // The request template is created before the attachment so that its
                    // getTemplate() value can be copied in. The attachment is then set back onto
                    // that same template.
                    attachment.setTemplate(mixReplyRequestTemplate.getTemplate());

                    mixReplyRequestTemplate.setAttachment(attachment);

                    // The reply goes to the displayed message's session with session type Ysf.
                    IMMessage imMessage = MessageBuilder.createCustomMessage(message.getSessionId(), SessionTypeEnum.Ysf, mixReplyRequestTemplate);
                    getAdapter().getEventListener().sendMessage(imMessage);
                }
            });
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
            // The top margin is forced to zero whatever the layout declares, and these params are
            // passed explicitly when the view is added.
            lp.topMargin = ScreenUtils.dp2px(0);
            ysfLlMixReplyQuestionContainer.addView(textView, lp);
        }

    }
}
