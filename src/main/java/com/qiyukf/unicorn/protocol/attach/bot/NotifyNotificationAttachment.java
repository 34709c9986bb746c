/*
 * Holds only the parsed next-page template. The parser fills it from the object under the template
 * key, picking the class by the template's id.
 */
package com.qiyukf.unicorn.protocol.attach.bot;

import com.qiyukf.unicorn.api2.msg.attachment.bot.BotTemplateBase;
import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

/**
 * 机器人对 RequestNotificationAttachment 的答复（cmd 205）：下一页的模版，类按模版的 id 选
 */
@CmdId(YsfCmd.BOT_NOTIFY_NOTIFICATION)
public class NotifyNotificationAttachment extends YsfAttachmentBase {

    @AttachTag("template")
    private BotTemplateBase template;

    /**
     * id 没有对应的模版类时为 null
     */
    public BotTemplateBase getTemplate() {
        return template;
    }
}
