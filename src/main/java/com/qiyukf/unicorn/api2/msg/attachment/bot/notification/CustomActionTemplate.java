/*
 * Notification template registered under CUSTOM_ACTION that exposes the JSON array mapped from the
 * attachment's "list" tag.
 */
package com.qiyukf.unicorn.api2.msg.attachment.bot.notification;

import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import org.json.JSONArray;

@TmpId(TmpIds.CUSTOM_ACTION)
public class CustomActionTemplate extends BotNotifyTemplateBase {

    /**
     * Kept as an untyped JSONArray, so callers read the entries themselves.
     */
    @AttachTag("list")
    private JSONArray list;

    public JSONArray getList() {
        return list;
    }
}
