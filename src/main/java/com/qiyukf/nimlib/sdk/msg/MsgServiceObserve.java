/*
 * Observer registration for message events. Each method pairs an observer with a register flag,
 * and events arrive on the main thread.
 */
package com.qiyukf.nimlib.sdk.msg;

import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.model.AttachmentProgress;
import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 消息事件的观察者，均在主线程回调
 */
public interface MsgServiceObserve {

    /**
     * 收到的消息，一次为同一会话的一批
     */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /**
     * 消息的发送状态或附件状态变化
     */
    void observeMsgStatus(Observer<IMMessage> observer, boolean register);

    /**
     * Byte progress of attachment transfers, keyed by the message uuid.
     */
    void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register);

    /**
     * Custom notifications, which are not stored as messages.
     */
    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);
}
