/*
 * Builds the JSON body of a bot form request under the botForm template id. getTemplate reads the
 * list stored by setFormItemList, so that list must be set before serializing. Each item
 * contributes only its label, type and value.
 */
package com.qiyukf.unicorn.protocol.attach.bot.request;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.unicorn.api2.msg.attachment.bot.request.BotRequestTemplateBase;
import com.qiyukf.unicorn.protocol.attach.bot.notification.FormNotifyTemplate;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.Tags;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@TmpId(TmpIds.QIYU_TEMPLATE_FORM)
public class FormRequestTemplate extends BotRequestTemplateBase {

    /**
     * The key given here is the same "forms" key that getTemplate writes the array under.
     */
    @AttachTag("forms")
    private List<FormNotifyTemplate.FormItem> formItemList;

    @Override
    public JSONObject getTemplate() {
        // The output has the shape {id, forms:[{label, type, value}, ...]}. A two-item list gives
        // a forms array of two objects, in list order.
        JSONObject contentObject = new JSONObject();
        JSONHelper.put(contentObject, Tags.ID, getTmpId());
        JSONArray jsonArray = new JSONArray();
        // A null list throws NullPointerException when this loop starts. An empty list yields an
        // empty forms array.
        for (FormNotifyTemplate.FormItem item : formItemList) {
            JSONObject formObject = new JSONObject();
            JSONHelper.put(formObject, "label", item.getLabel());
            JSONHelper.put(formObject, Tags.TYPE, item.getType());
            JSONHelper.put(formObject, "value", item.getValue());
            JSONHelper.put(jsonArray, formObject);
        }
        JSONHelper.put(contentObject, "forms", jsonArray);
        return contentObject;
    }

    public List<FormNotifyTemplate.FormItem> getFormItemList() {
        return formItemList;
    }

    public void setFormItemList(List<FormNotifyTemplate.FormItem> formItemList) {
        this.formItemList = formItemList;
    }
}
