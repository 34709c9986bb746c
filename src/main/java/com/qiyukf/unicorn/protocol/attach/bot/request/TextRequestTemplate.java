/*
 * Sends a single text label as a bot request under the text template id, serialized as {label,
 * id}. The same label is also what gets copied.
 */
package com.qiyukf.unicorn.protocol.attach.bot.request;

import android.content.Context;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.unicorn.api2.msg.attachment.bot.request.BotRequestTemplateBase;
import com.qiyukf.unicorn.protocol.attach.CopyableAttachment;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.Tags;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import org.json.JSONObject;

@TmpId(TmpIds.QIYU_TEMPLATE_TEXT)
public class TextRequestTemplate extends BotRequestTemplateBase implements CopyableAttachment {

    @AttachTag("label")
    private String label;

    @Override
    public JSONObject getTemplate() {
        // Unlike the form template, this writes no nested array. The object has exactly the two
        // keys label and id.
        JSONObject contentObject = new JSONObject();
        JSONHelper.put(contentObject, "label", label);
        JSONHelper.put(contentObject, Tags.ID, getTmpId());
        return contentObject;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getCopyText(Context context) {
        return label;
    }
}
