/*
 * Base for bot notification templates; countToUnread returns true, so subclasses report counting
 * toward unread by default.
 */
package com.qiyukf.unicorn.api2.msg.attachment.bot.notification;

import com.qiyukf.unicorn.api2.msg.attachment.bot.BotTemplateBase;

public abstract class BotNotifyTemplateBase extends BotTemplateBase {

    @Override
    public boolean countToUnread() {
        return true;
    }
}
