package com.qiyukf.unicorn.model;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.AttachObjectParser;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;

/**
 * The shop a staff-group choice belongs to, as the "shop" object of the message gives it.
 */
public class ShopInfoImpl implements AttachObject {

    /**
     * The JSON key "id" lands in account and "logo" in avatar; the field names differ from the
     * keys.
     */
    @AttachTag("id")
    private String account;

    @AttachTag("name")
    private String name;

    @AttachTag("logo")
    private String avatar;

    /**
     * Fills the fields from the shop's JSON text; nothing for text that is not a JSON object.
     */
    public void fromJson(String json) {
        // Keys missing from the JSON leave fields as they were, so a second call merges rather
        // than resets.
        AttachObjectParser.parseObject(this, JSONHelper.parse(json));
    }
}
