/*
 * Wraps a pushed work-sheet template. The workSheetTemplateVo tag maps to a nested
 * AutoWorkSheetTemplate, which is read and replaced through a plain getter and setter. How that
 * nested object is filled from JSON depends on the tag parsing and on the template type itself.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.bot.notification.AutoWorkSheetTemplate;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

/**
 * 工单模板推送消息类
 */
@CmdId(YsfCmd.WORK_SHEET_TMP_NOTIFY_CMD)
public class WorkSheetNotifyTmpAttachment extends YsfAttachmentBase {

    @AttachTag(value = "workSheetTemplateVo")
    private AutoWorkSheetTemplate template;

    public AutoWorkSheetTemplate getTemplate() {
        return template;
    }

    public void setTemplate(AutoWorkSheetTemplate template) {
        this.template = template;
    }
}
