/*
 * Builds the bot request sent when the user picks an item of a mixed reply. The chosen label and
 * type, set through the two setters, go into a JSON object together with the id that getTmpId()
 * gives.
 */
package com.qiyukf.unicorn.protocol.attach.bot.request;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.unicorn.api2.msg.attachment.bot.request.BotRequestTemplateBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.Tags;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import org.json.JSONObject;

/**
 * 用户在混合应答（MixReplyTemplate）里点选的一项
 */
@TmpId(TmpIds.QIYU_TEMPLATE_MIXREPLY)
public class MixReplyRequestTemplate extends BotRequestTemplateBase {

    @AttachTag("label")
    private String label;

    @AttachTag("type")
    private String type;

    @Override
    public JSONObject getTemplate() {
        JSONObject contentObject = new JSONObject();
        // The label goes under the literal key "label", while type and id use Tags constants. A
        // field that was never set is still null and is handed to JSONHelper.put as it is.
        JSONHelper.put(contentObject, "label", label);
        JSONHelper.put(contentObject, Tags.TYPE, type);
        JSONHelper.put(contentObject, Tags.ID, getTmpId());
        return contentObject;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }
}
