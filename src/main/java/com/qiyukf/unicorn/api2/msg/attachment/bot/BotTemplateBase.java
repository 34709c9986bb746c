/*
 * A subclass gets its fields from fromJson, or from code, and names itself through its @TmpId
 * annotation. When a request wraps the template, setAttachment links them, and toJson then hands
 * out the request's JSON. Without that link, the template is wrapped as a notify message.
 */
package com.qiyukf.unicorn.api2.msg.attachment.bot;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.AttachObjectParser;
import com.qiyukf.unicorn.protocol.attach.constant.Tags;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

import org.json.JSONObject;

/**
 * 机器人模版：以 "id"（类上 @TmpId 的值）识别的 JSON 对象。收到的模版消息（cmd 203）和
 * 发出的请求模版（由 cmd 202 的 BotRequestAttachment 装载）都以模版本身作消息附件
 */
public abstract class BotTemplateBase implements MsgAttachment, AttachObject {

    /**
     * 装载本模版发出的请求，收到的模版为 null
     */
    private BotRequestAttachment attachment;

    /**
     * 按 @AttachTag 填字段，再调 afterParse
     */
    public void fromJson(JSONObject json) {
        AttachObjectParser.parseObject(this, json);
        // Runs after the @AttachTag fields are filled, so a subclass's afterParse can build on
        // them and read extra keys from the same JSON.
        afterParse(json);
    }

    protected void afterParse(JSONObject json) {
    }

    public String getTmpId() {
        // Every concrete subclass needs @TmpId. getAnnotation returns null without it, and calling
        // value() on null throws.
        return getClass().getAnnotation(TmpId.class).value();
    }

    public void setAttachment(BotRequestAttachment attachment) {
        this.attachment = attachment;
    }

    /**
     * 有装载它的请求时为该请求的 JSON，否则为 {"cmd":203,"template":模版}
     */
    @Override
    public String toJson(boolean send) {
        if (attachment != null) {
            // The wrapping request decides both forms, send and stored.
            return attachment.toJson(send);
        }
        JSONObject json = new JSONObject();
        JSONHelper.put(json, Tags.CMD, YsfCmd.BOT_NOTIFY);
        // Serialises this template's @AttachTag fields into the "template" key.
        JSONHelper.put(json, Tags.PRODUCT_TEMPLATE, AttachObjectParser.toJsonObject(this));
        return json.toString();
    }

    @Override
    public boolean countToUnread() {
        // Templates are never counted as unread.
        return false;
    }
}
