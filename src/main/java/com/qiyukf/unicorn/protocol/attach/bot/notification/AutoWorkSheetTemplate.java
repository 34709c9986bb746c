package com.qiyukf.unicorn.protocol.attach.bot.notification;

import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.BotNotifyTemplateBase;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

/**
 * 自动工单模版，也是工单模版推送（WorkSheetNotifyTmpAttachment）里的 workSheetTemplateVo。
 * 还没有读它字段的代码，所以没有 @AttachTag 字段
 */
@TmpId(TmpIds.AUTO_WORKSHEET)
public class AutoWorkSheetTemplate extends BotNotifyTemplateBase {
}
