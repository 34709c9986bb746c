/*
 * Subclasses hold their data in @AttachTag fields and override afterParse for anything derived
 * from the whole object. Serializing puts cmd into the object first, then hands it to
 * AttachObjectParser.writeFields.
 */
package com.qiyukf.unicorn.protocol.attach;

import android.content.Context;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.unicorn.api.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.Tags;

import org.json.JSONObject;

/**
 * 客服自定义附件：一个平铺的 JSON 对象，"cmd" 为类上 @CmdId 的值，其余为 @AttachTag 字段。
 * 由 AttachObjectParser 按 cmd 选类并填字段
 */
public abstract class YsfAttachmentBase implements MsgAttachment, AttachObject {

    /**
     * 字段填好后调用，json 为解析的整个对象
     */
    protected void afterParse(JSONObject json) {
    }

    /**
     * @param send 与 toJson 的 send 相同：true 为发送形式，子类不带本地状态
     */
    protected JSONObject toJsonObject(boolean send) {
        JSONObject json = new JSONObject();
        // Every concrete subclass needs @CmdId: without it, getAnnotation returns null and this
        // line throws.
        JSONHelper.put(json, Tags.CMD, getClass().getAnnotation(CmdId.class).value());
        AttachObjectParser.writeFields(this, json);
        return json;
    }

    @Override
    public String toJson(boolean send) {
        return toJsonObject(send).toString();
    }

    /**
     * 会话列表里的预览文本，没有时为 null
     */
    public String getContent(Context context) {
        return null;
    }

    /**
     * 客服指令默认不计入未读，会话里显示的消息各自覆盖
     */
    @Override
    public boolean countToUnread() {
        return false;
    }
}
