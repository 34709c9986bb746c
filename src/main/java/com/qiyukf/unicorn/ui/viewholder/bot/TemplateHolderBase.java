package com.qiyukf.unicorn.ui.viewholder.bot;

import android.text.TextUtils;

import com.qiyukf.nim.uikit.session.helper.CustomURLSpan;
import com.qiyukf.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.api2.msg.attachment.bot.BotRequestAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.request.TextRequestTemplate;

/**
 * A bot template card. Subclasses fill the card in bindContent; its buttons open links or send
 * the choice back to the bot as a text request.
 */
public abstract class TemplateHolderBase extends MsgViewHolderBase {

    protected abstract void bindContent();

    @Override
    protected void bindContentView() {
        // Subclasses fill the card only through bindContent.
        bindContent();
    }

    /**
     * A "float" card action: the full list in a pop-up. Only cards with such actions override it.
     */
    public void onActionFloat() {
    }

    /**
     * A "popup" card action: a screen of its own for target and params.
     */
    public void onActionPopup(String target, String params) {
    }

    /**
     * Hands the link to the app's OnMessageItemClickListener, or without one to the system.
     */
    protected void onClickUrl(String url) {
        // A null or empty link is ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The app's listener, when set, takes every link instead of the system.
        OnMessageItemClickListener listener = UnicornImpl.getOptions().onMessageItemClickListener;
        if (listener != null) {
            listener.onURLClicked(context, url);
        } else {
            CustomURLSpan.onURLClick(context, url, null);
        }
    }

    /**
     * Sends the tapped choice to the bot: a text request showing label, carrying target and params.
     */
    protected void sendCustomTextMessage(String target, String params, String label) {
        // The label is set on both template and attachment. The attachment also carries the
        // template's name, and is then put inside the template that is sent.
        TextRequestTemplate template = new TextRequestTemplate();
        template.setLabel(label);
        BotRequestAttachment attachment = new BotRequestAttachment();
        attachment.setTarget(target);
        attachment.setParams(params);
        attachment.setLabel(label);
        attachment.setTemplate(template.getTemplate());
        template.setAttachment(attachment);
        // Sent through the adapter's event listener, to the card's own session, like a message the
        // user typed.
        getAdapter().getEventListener().sendMessage(
                MessageBuilder.createCustomMessage(message.getSessionId(), SessionTypeEnum.Ysf, template));
    }
}
