/*
 * Hands each message-event registration to NotificationCenter, one observer list per event kind:
 * received message lists, single-message status changes, attachment progress and custom
 * notifications. The register flag is passed through unchanged, so adding and removing an observer
 * follow NotificationCenter's own rules.
 */
package com.qiyukf.nimlib.session;

import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.nimlib.sdk.msg.model.AttachmentProgress;
import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * MsgServiceObserve on NotificationCenter's observer lists.
 */
public class MsgServiceObserveImpl implements MsgServiceObserve {

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        // Received messages arrive as a list, while status and progress observers get one item per
        // event.
        NotificationCenter.observeReceiveMessage(observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        NotificationCenter.observeMsgStatus(observer, register);
    }

    @Override
    public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
        NotificationCenter.observeAttachmentProgress(observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        NotificationCenter.observeCustomNotification(observer, register);
    }
}
