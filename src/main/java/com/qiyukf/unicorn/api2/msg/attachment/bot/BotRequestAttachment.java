/*
 * Carries a request to the bot as flat JSON fields, each keyed by its @AttachTag. Callers fill it
 * through the setters, and YsfAttachmentBase.toJsonObject writes the cmd and then the tagged
 * fields.
 */
package com.qiyukf.unicorn.api2.msg.attachment.bot;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

import org.json.JSONObject;

/**
 * 发给机器人的请求（cmd 202），template 为请求模版的 getTemplate()。
 * 解析时若 template 的 id 有对应的模版类，消息附件是那个模版（见 AttachObjectParser.parse）
 */
@CmdId(YsfCmd.BOT_REQUEST)
public class BotRequestAttachment extends YsfAttachmentBase {

    @AttachTag("target")
    private String target;

    @AttachTag("params")
    private String params;

    @AttachTag("label")
    private String label;

    @AttachTag("type")
    private String type;

    /**
     * transient keeps this JSONObject out of the attachment's Java serialization.
     */
    @AttachTag("template")
    private transient JSONObject template;

    public void setTarget(String target) {
        this.target = target;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getTemplate() {
        return template;
    }

    public void setTemplate(JSONObject template) {
        this.template = template;
    }
}
