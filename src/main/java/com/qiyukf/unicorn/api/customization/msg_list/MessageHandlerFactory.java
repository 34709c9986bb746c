package com.qiyukf.unicorn.api.customization.msg_list;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

/**
 * Picks the app's handler for a message; null means none.
 */
public interface MessageHandlerFactory {

    /**
     * May be asked about any message, including kinds the app doesn't know; those should get null.
     */
    UnicornMessageHandler handlerOf(IMMessage message);
}
