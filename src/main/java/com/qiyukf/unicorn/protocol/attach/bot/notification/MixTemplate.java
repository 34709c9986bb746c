/*
 * Holds a mixed text-and-image bot notification as a list of items, plus an integer transferRgType
 * that stays 0 if it is never set. Each item keeps its type string and a raw detail JSON object.
 * The is* checks classify the item, and the getters read keys from detail on every call instead of
 * caching them.
 */
package com.qiyukf.unicorn.protocol.attach.bot.notification;

import android.text.TextUtils;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.BotNotifyTemplateBase;
import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import java.util.List;

import org.json.JSONObject;

/**
 * 图文混排
 */
@TmpId(TmpIds.BOT_MIX)
public class MixTemplate extends BotNotifyTemplateBase {

    @AttachTag("transferRgType")
    private int transferRgType;

    @AttachTag("unions")
    private List<MixItem> mixItemList;

    public List<MixItem> getMixItemList() {
        return mixItemList;
    }

    public int getTransferRgType() {
        return transferRgType;
    }

    public static class MixItem implements AttachObject {

        @AttachTag("type")
        private String type;
        /**
         * Kept as a raw JSON object; the link kind, label, url, target and params are all read
         * from it on demand.
         */
        @AttachTag("detail")
        private transient JSONObject detail;

        /**
         * Compares only the outer type; detail is not consulted.
         */
        public boolean isImage() {
            return TextUtils.equals(type, "image");
        }

        /**
         * A link item is split by detail's own type key: for type "link" with detail type "tel",
         * isTel is true while isLink and isButton are false.
         */
        public boolean isLink() {
            return TextUtils.equals(type, "link") && TextUtils.equals(JSONHelper.getString(detail, "type"), "url");
        }

        public boolean isButton() {
            return TextUtils.equals(type, "link") && TextUtils.equals(JSONHelper.getString(detail, "type"), "block");
        }

        public boolean isTel() {
            return TextUtils.equals(type, "link") && TextUtils.equals(JSONHelper.getString(detail, "type"), "tel");
        }

        public boolean isRichText() {
            return TextUtils.equals(type, "richText");
        }

        public String getLabel() {
            return JSONHelper.getString(detail, "label");
        }

        public String getImage() {
            return JSONHelper.getString(detail, "url");
        }

        public String getTarget() {
            return JSONHelper.getString(detail, "target");
        }

        public String getParams() {
            return JSONHelper.getString(detail, "params");
        }
    }
}
