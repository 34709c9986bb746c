/*
 * Holds a message with a list of consult entries, an icon URL and an optional shop. Both entries
 * and shop arrive as raw JSON strings. afterParse turns entries into ConsultCategory objects,
 * turns shop into a ShopInfoImpl and sets clickable, so the getters for those values only return
 * something after parsing. getCopyText joins the message with each entry label, and getContent
 * squeezes that text into one bracketed line. toJsonObject writes the clickable and isShown flags
 * only into the stored form, not the sent form.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.nim.uikit.session.emoji.MoonUtil;
import com.qiyukf.unicorn.model.ConsultCategory;
import com.qiyukf.unicorn.model.ShopInfoImpl;
import com.qiyukf.unicorn.protocol.attach.CopyableAttachment;
import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@CmdId(YsfCmd.STAFF_GROUP)
public class StaffGroupAttachment extends YsfAttachmentBase implements CopyableAttachment {

    @AttachTag("message")
    private String message;

    @AttachTag("iconurl")
    private String staffIcon;

    @AttachTag("entries")
    private String entries;

    @AttachTag("shop")
    private String shopString;

    /**
     * Built in afterParse. It stays null when parseArray returns null, so getCategoryList and
     * getCopyText must allow for null.
     */
    private List<ConsultCategory> categoryList;

    /**
     * Has no tag, so it moves only through the manual put in toJsonObject and the has-check in
     * afterParse.
     */
    private boolean clickable;

    private ShopInfoImpl shopInfo;

    @AttachTag("isShown")
    private boolean isShown;

    @Override
    protected JSONObject toJsonObject(boolean send) {
        JSONObject object = super.toJsonObject(send);
        // clickable has no AttachTag, so it is put into the JSON by hand. clickable and isShown
        // are added only to the stored (not-sent) form.
        if (!send) {
            JSONHelper.put(object, "clickable", Boolean.valueOf(clickable));
            JSONHelper.put(object, "isShown", Boolean.valueOf(isShown));
        }
        return object;
    }

    @Override
    protected void afterParse(JSONObject jsonObject) {
        JSONArray entriesArray = JSONHelper.parseArray(this.entries);

        if (entriesArray != null) {
            categoryList = new ArrayList<>(entriesArray.length());
            for (int i = 0; i < entriesArray.length(); i++) {
                ConsultCategory category = new ConsultCategory();
                JSONObject eachEntry = JSONHelper.getJSONObject(entriesArray, i);
                category.type = JSONHelper.getInt(eachEntry, "type");
                category.id = JSONHelper.getLong(eachEntry, "id");
                // Type 1 copies id into the group id and type 2 copies it into the staff id. Any
                // other type leaves both unset, but id, label and entryId are still read and the
                // entry is still added.
                if (category.type == 1) {
                    category.setGroupId(category.id);
                } else if (category.type == 2) {
                    category.setStaffId(category.id);
                }
                category.label = JSONHelper.getString(eachEntry, "label");
                category.entryId = JSONHelper.getLong(eachEntry, "entryid");
                categoryList.add(category);
            }
        }

        if (!TextUtils.isEmpty(shopString)) {
            shopInfo = new ShopInfoImpl();
            shopInfo.fromJson(shopString);
        }

        // JSON without the key defaults to clickable true. The sent form is such JSON, because
        // toJsonObject leaves the flag out of it.
        if (jsonObject.has("clickable")) {
            clickable = JSONHelper.getBoolean(jsonObject, "clickable");
        } else {
            clickable = true;
        }
    }

    @Override
    public String getContent(Context context) {
        // Example: message "Pick one" with labels "Sales" and "Support" gives copy text "Pick
        // one\r\nSales\r\nSupport". Replacing only "\n" keeps each "\r" and yields "[Pick one\r
        // Sales\r Support]", assuming replaceATags leaves plain text unchanged.
        return "[" + getCopyText(context).replace("\n", " ") + "]";
    }

    @Override
    public String getCopyText(Context context) {
        StringBuilder text = new StringBuilder();

        if (!TextUtils.isEmpty(message)) {
            text.append(message);
        }

        if (categoryList != null) {
            for (ConsultCategory category : categoryList) {
                // Each label is preceded by a line break even when message is empty, so the text
                // can begin with "\r\n".
                text.append("\r\n").append(category.label);
            }
        }
        return MoonUtil.replaceATags(context, text.toString(), null).toString();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStaffIcon() {
        return staffIcon;
    }

    public List<ConsultCategory> getCategoryList() {
        return categoryList;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public ShopInfoImpl getShopInfo() {
        return shopInfo;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }
}
