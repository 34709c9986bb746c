/*
 * Dispatches a tapped card action to the holder by its type string: url opens the target, float
 * and popup call holder handlers, and block sends target, params and label as custom text.
 */
package com.qiyukf.unicorn.ui.viewholder.bot;

import com.qiyukf.unicorn.protocol.attach.bot.notification.CardTemplate;

public class ActionClick {

    public static void onClick(CardTemplate.Action action, TemplateHolderBase holderBase) {
        switch (action.getType()) {
            case "url":
                holderBase.onClickUrl(action.getTarget());
                break;
            case "float":
                holderBase.onActionFloat();
                break;
            case "block":
                holderBase.sendCustomTextMessage(action.getTarget(), action.getParams(), action.getLabel());
                break;
            case "popup":
                holderBase.onActionPopup(action.getTarget(), action.getParams());
                break;
            // Any other type string does nothing.
            default:
                break;
        }
    }

}
