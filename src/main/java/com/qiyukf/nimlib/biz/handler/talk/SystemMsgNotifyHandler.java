package com.qiyukf.nimlib.biz.handler.talk;

import com.qiyukf.nimlib.biz.UserPreferences;
import com.qiyukf.nimlib.biz.constant.ITalkService.SystemMsgTag;
import com.qiyukf.nimlib.biz.constant.ITalkService.SystemMsgType;
import com.qiyukf.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.notify.SyncSystemMessageResponse;
import com.qiyukf.nimlib.biz.response.talk.SystemMsgNotify;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.nimlib.sdk.msg.model.SystemMessage;
import com.qiyukf.nimlib.session.MsgDBHelper;

import java.util.Collections;
import java.util.List;

/**
 * Incoming system messages (SystemMsgNotify, YsfSystemMsgNotify, SyncSystemMessageResponse). The
 * custom types (100 up) are commands: each goes to the observers as a CustomNotification, its
 * content the attach field, and is not stored. The others are stored and counted unread.
 */
public class SystemMsgNotifyHandler extends BaseResponseHandler {

    @Override
    public void processResponse(Response response) {
        if (!response.isSuccess()) {
            return;
        }
        // A sync response carries many messages. A single notify is wrapped in a one-item list so
        // both take the same loop.
        List<Property> properties = response instanceof SyncSystemMessageResponse
                ? ((SyncSystemMessageResponse) response).getMsgs()
                : Collections.singletonList(((SystemMsgNotify) response).getMsg());
        int stored = 0;
        for (Property property : properties) {
            int type = property.getInteger(SystemMsgTag.type);
            // Every type from this value up is treated as a command, including values past 102.
            if (type >= SystemMsgType.CUSTOM_P2P_MSG) {
                CustomNotification notification = new CustomNotification();
                // 100 P2P, 101 Team, 102 Ysf: the session type's value plus 100
                notification.setSessionType(SessionTypeEnum.typeOfValue(type - SystemMsgType.CUSTOM_P2P_MSG));
                notification.setContent(property.get(SystemMsgTag.attach));
                // Commands are neither stored nor counted as unread.
                NotificationCenter.notifyCustomNotification(notification);
            } else {
                SystemMessage message = new SystemMessage();
                message.setType(type);
                message.setFromAccount(property.get(SystemMsgTag.fromAccount));
                message.setTime(property.getLong(SystemMsgTag.time));
                message.setContent(property.get(SystemMsgTag.msg));
                message.setAttach(property.get(SystemMsgTag.attach));
                MsgDBHelper.saveSystemMessage(message);
                stored++;
            }
        }
        // Saved and announced once per batch, and only when something was stored. A batch of
        // commands alone leaves the count unchanged.
        if (stored > 0) {
            // For example, 3 saved plus 2 stored in this batch saves and announces 5.
            int unread = UserPreferences.getSysMsgUnreadCount() + stored;
            UserPreferences.saveSysMsgUnreadCount(unread);
            NotificationCenter.notifySystemMsgUnreadCount(unread);
        }
    }
}
