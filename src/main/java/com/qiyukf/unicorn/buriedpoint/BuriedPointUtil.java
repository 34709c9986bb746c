/*
 * Sends analytics events as custom notifications: each call puts the event type, its properties
 * and the session id found for the source id into a BuriedPointAttchament and sends it for that
 * source.
 */
package com.qiyukf.unicorn.buriedpoint;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.unicorn.protocol.attach.request.BuriedPointAttchament;
import com.qiyukf.unicorn.session.SessionHelper;
import com.qiyukf.unicorn.session.SessionManager;

import org.json.JSONObject;

public class BuriedPointUtil {

    //智能机器人模块
    //机器人消息卡片点击量（默认）
    public final static String AI_BOT_DIRECT_BUTTON_CLICK = "ai_bot_direct_button_click";

    /**
     * 埋点工具
     *
     * @param sourceId 会话来源 ID，用于查找会话并发送通知
     * @param type     事件标识类型 需要保持不变
     * @param prop     事件内容自定义字段
     */
    public static void onBuriedPointUtilEvent(String sourceId, String type, JSONObject prop) {
        try {
            BuriedPointAttchament attachment = new BuriedPointAttchament();
            attachment.setType(type);
            attachment.setProp(prop);
            attachment.setSid(SessionManager.getInstance().getSessionId(sourceId));
            SessionHelper.sendCustomNotification(attachment, sourceId, false);
        } catch (Exception e) {
            // The lookup and the send share this catch, so an exception from either is only logged
            // at info level and never reaches the caller; the event is lost.
            NimLog.i("埋点失败，失败原因", e.toString());
        }

    }

}
