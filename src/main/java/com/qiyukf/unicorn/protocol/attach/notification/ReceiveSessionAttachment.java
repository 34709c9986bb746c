/*
 * Decodes the session status command, registered with offline set to false. The result tag arrives
 * as a JSON array string, and after the base parse it is turned into a map from shop id to session
 * status, which getSessionStatusMap returns.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@CmdId(value = YsfCmd.RECEIVE_SESSION_STATUS, offline = false)
public class ReceiveSessionAttachment extends YsfAttachmentBase {

    @AttachTag("result")
    private String result;  // json

    // shop id -> session status
    private Map<String, Integer> sessionStatusMap;

    @Override
    protected void afterParse(JSONObject jsonObject) {
        super.afterParse(jsonObject);
        // This runs after super.afterParse, so result has already been read. When parsing yields
        // null or an empty array, the map is never created and getSessionStatusMap returns null.
        JSONArray array = JSONHelper.parseArray(result);
        if (array != null && array.length() > 0) {
            sessionStatusMap = new HashMap<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = JSONHelper.getJSONObject(array, i);
                // For example, the entry {"shop":{"id":"s1"},"sessionStatus":{"status":1}} stores
                // s1 -> 1. A repeated shop id overwrites the earlier entry, so the last status
                // wins.
                String shopId = JSONHelper.getString(JSONHelper.getJSONObject(object, "shop"), "id");
                int status = JSONHelper.getInt(JSONHelper.getJSONObject(object, "sessionStatus"), "status");
                sessionStatusMap.put(shopId, status);
            }
        }
    }

    public Map<String, Integer> getSessionStatusMap() {
        return sessionStatusMap;
    }

}
