/*
 * Filled only through its setters: its three tagged fields are written as flat JSON beside the cmd
 * by YsfAttachmentBase.toJsonObject.
 */
package com.qiyukf.unicorn.protocol.attach.bot;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

/**
 * 向机器人要某个模版的下一页（cmd 204），target/params 取自上一页的 action
 */
@CmdId(YsfCmd.BOT_REQUEST_NOTIFICATION)
public class RequestNotificationAttachment extends YsfAttachmentBase {

    @AttachTag("target")
    private String target;

    @AttachTag("params")
    private String params;

    /**
     * Names the template whose next page is requested.
     */
    @AttachTag("templateId")
    private String templateId;

    public void setTarget(String target) {
        this.target = target;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
