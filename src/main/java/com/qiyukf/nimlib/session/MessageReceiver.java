package com.qiyukf.nimlib.session;

import android.text.TextUtils;

import com.qiyukf.basesdk.net.http.download.HttpDownloadInfo;
import com.qiyukf.basesdk.net.http.download.HttpDownloadListener;
import com.qiyukf.basesdk.net.http.download.HttpDownloadManager;
import com.qiyukf.basesdk.net.http.util.NosUtil;
import com.qiyukf.basesdk.utils.string.StringUtil;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.SDKState;
import com.qiyukf.nimlib.biz.constant.ITalkService.SessionType;
import com.qiyukf.nimlib.biz.constant.ITalkService.Tag;
import com.qiyukf.nimlib.config.Servers;
import com.qiyukf.nimlib.invocation.InvocationManager;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.invocation.Transaction;
import com.qiyukf.nimlib.notifier.MessageNotifier;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.api.msg.attachment.FileAttachment;
import com.qiyukf.unicorn.api.msg.attachment.ImageAttachment;

import java.io.File;
import java.util.ArrayList;

public class MessageReceiver {

    /**
     * Returns null and notifies nothing when the packet is dropped as already stored. Packet field
     * 6 becomes the notification digest.
     */
    public static IMMessageImpl receive(Property property) {
        IMMessageImpl message = toMessage(property, true);
        if (message != null) {
            ArrayList<IMMessageImpl> messageList = new ArrayList<>();
            messageList.add(message);
            NotificationCenter.notifyRecentContact(notify(messageList, property.get(Tag.fromNick)));
        }
        return message;
    }

    public static void receive(IMMessageImpl message) {
        MsgDBHelper.saveMessage(message);
        ArrayList<IMMessageImpl> messages = new ArrayList<>();
        messages.add(message);
        NotificationCenter.notifyRecentContact(notify(messages, ""));
    }

    public static IMMessageImpl toMessage(Property property, boolean save) {
        return toMessage(property, save, true);
    }

    /**
     * Returns null only when the id check is on and checkMsgId rejects the packet. The uuid set
     * below is read from field 11, where checkMsgId puts the uuid it generates.
     */
    public static IMMessageImpl toMessage(Property property, boolean save, boolean needCheckMsgId) {
        if (needCheckMsgId && TextUtils.isEmpty(checkMsgId(property))) {
            return null;
        }

        String from = property.get(Tag.fromAccount);
        int sessionType = property.getInteger(Tag.ReceiverType);
        String sessionId = sessionIdOfMsg(property);
        int msgType = property.getInteger(Tag.type);

        IMMessageImpl message = new IMMessageImpl();
        message.setUuid(property.get(Tag.msgid_client));
        message.setServerId(property.getLong(Tag.msgid_server));
        message.setFromAccount(from);
        message.setSessionId(sessionId);
        message.setTime(property.getLong(Tag.time));
        message.setSessionType(SessionTypeEnum.typeOfValue(sessionType));
        message.setMsgType(msgType);
        message.setContent(property.get(Tag.body));
        message.setAttachStr(property.get(Tag.attach));
        message.setExt(property.get(Tag.ext));
        message.setStatus(MsgStatusEnum.success);
        message.setAttachStatus(AttachStatusEnum.def);

        // Must run after the sender and session id are set, because determineDirection reads both.
        determineDirection(message, property.getInteger(Tag.clientType));

        if (save) {
            MsgDBHelper.saveMessage(message);
        }

        return message;
    }

    /**
     * Replies 200 on success, 414 when there is no URL and 500 on failure. A cancel sends no
     * reply. Returns null when no download is started. With a null transaction no reply is sent,
     * as during preloading.
     */
    public static HttpDownloadInfo download(final IMMessageImpl message, boolean isThumb, final Transaction transaction) {
        final FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (TextUtils.isEmpty(attachment.getUrl())) {
            reply(transaction, 414);

            return null;
        }

        String url = attachment.getUrl();
        String path = attachment.getPathForSave();
        url = NosUtil.replaceHost(url, Servers.getNosAccess());

        // Only images and videos switch to a thumbnail path and URL. For other types the full file
        // is fetched even when isThumb is true.
        if (isThumb) {
            if (message.getMsgType() == MsgTypeEnum.image) {
                path = attachment.getThumbPathForSave();
                ImageAttachment imageAttachment = (ImageAttachment) attachment;
                url = NosUtil.makeImageThumbUrl(url, imageAttachment.getWidth(), imageAttachment.getHeight());
            } else if (message.getMsgType() == MsgTypeEnum.video) {
                path = attachment.getThumbPathForSave();
                url = NosUtil.makeVideoThumbUrl(url);
            }
        }

        // A file already at the target path counts as downloaded, and no request is made.
        if (new File(path).exists()) {
            if (message.getAttachStatus() != AttachStatusEnum.transferred) {
                notifyAttachStatusChange(message, AttachStatusEnum.transferred);
                reply(transaction, 200);
            } else {
                reply(transaction, 414);
            }

            return null;
        }

        notifyAttachStatusChange(message, AttachStatusEnum.transferring);

        HttpDownloadListener listener = new HttpDownloadListener() {

            // Starts at the attachment's declared size and is replaced by the length reported in
            // onGetLength. Progress is then sent against that total.
            private long size = attachment.getSize();

            @Override
            public void onStart(HttpDownloadInfo httpDownloadInfo) {
            }

            @Override
            public void onOK(HttpDownloadInfo httpDownloadInfo) {
                notifyAttachStatusChange(message, AttachStatusEnum.transferred);

                reply(transaction, 200);
            }

            @Override
            public void onFail(HttpDownloadInfo httpDownloadInfo, String reason) {
                notifyAttachStatusChange(message, AttachStatusEnum.fail);

                reply(transaction, 500);
            }

            @Override
            public void onCancel(HttpDownloadInfo httpDownloadInfo) {
                notifyAttachStatusChange(message, AttachStatusEnum.fail);
            }

            @Override
            public void onProgress(HttpDownloadInfo httpDownloadInfo, long progress) {
                NotificationCenter.notifyAttachmentProgress(message.getUuid(), progress, size);
            }

            @Override
            public void onGetLength(HttpDownloadInfo httpDownloadInfo, long length) {
                size = length;
            }
        };

        HttpDownloadInfo downloadInfo = new HttpDownloadInfo(url, path, listener);
        HttpDownloadManager.getInstance().download(downloadInfo);
        return downloadInfo;
    }

    private static void reply(Transaction transaction, int code) {
        if (transaction != null) {
            transaction.setResult(code);

            InvocationManager.reply(transaction);
        }
    }

    /**
     * The list must not be empty, because the last element is read first. The session key and
     * recent contact both come from the last message, so one batch should hold one session.
     */
    public static RecentContactImpl notify(final ArrayList<IMMessageImpl> messages, String mainDigest) {
        final IMMessageImpl lastMsg = messages.get(messages.size() - 1);

        String sessionKey = MsgHelper.makeChattingAccount(lastMsg.getSessionId(), lastMsg.getSessionType().getValue());

        // While this session is the chatting account, no message counts as unread.
        boolean isChatting = sessionKey.equals(SDKState.getChattingAccount());

        downloadAttachments(messages);

        int unreadCount = 0;
        for (IMMessageImpl message : messages) {
            if (!isChatting && countToUnread(message)) {
                unreadCount++;
            }
        }

        NotificationCenter.notifyReceiveMessage(messages);

        notifyUser(messages, mainDigest, unreadCount);

        return MsgHelper.updateRecentContact(lastMsg, unreadCount);
    }

    public static void downloadAttachments(ArrayList<IMMessageImpl> messages) {
        for (IMMessageImpl message : messages) {
            // getSuperclass matches only direct subclasses of FileAttachment. Custom messages are
            // never preloaded.
            if (SDKCache.getOptions().preloadAttach && message.getMsgType() != MsgTypeEnum.custom &&
                    (message.getAttachment() != null &&
                            message.getAttachment().getClass().getSuperclass().equals(FileAttachment.class))) {
                download(message, true, null);
            }
        }
    }

    public static String sessionIdOfMsg(Property property) {
        int sessionType = property.getInteger(Tag.ReceiverType);
        String from = property.get(Tag.fromAccount);
        String to = property.get(Tag.ReceiverAccount);

        // For session types 0 and 2 the session id is the other party: the recipient if this
        // account sent it, otherwise the sender.
        if (sessionType == SessionType.P2P || sessionType == SessionType.Ysf) {
            return from.equals(SDKCache.getAccount()) ? to : from;
        }

        return to;
    }

    /**
     * Outgoing messages never count. An attachment decides for itself. A message without an
     * attachment counts unless it is a notification.
     */
    private static boolean countToUnread(IMMessageImpl message) {
        if (message.getDirect() == MsgDirectionEnum.Out) {
            return false;
        }

        if (message.getAttachment() != null) {
            return message.getAttachment().countToUnread();
        } else if (message.getMsgType() != MsgTypeEnum.notification) {
            return true;
        }

        return false;
    }

    private static void notifyUser(ArrayList<IMMessageImpl> msgList2ChatWindow, String mainDigest, int unreadCount) {

        if (unreadCount > 0) {
            IMMessageImpl lastMsg = null;
            // Scans from the end so the notification shows the newest countable message.
            for (int i = msgList2ChatWindow.size() - 1; i >= 0; --i) {
                if (countToUnread(msgList2ChatWindow.get(i))) {
                    lastMsg = msgList2ChatWindow.get(i);
                    break;
                }
            }

            if (lastMsg != null) {
                MessageNotifier.showIncomingMsgNotify(lastMsg, mainDigest, unreadCount);
            }
        }
    }

    /**
     * Null means the message is already stored. This is checked only when field 13 is 1 and the
     * uuid is non-empty. Otherwise the result is never empty, because a blank uuid is replaced by
     * a new 32-character one, which is also put into field 11.
     */
    private static String checkMsgId(Property property) {
        String uuid = property.get(Tag.msgid_client);
        if (property.getInteger(Tag.resendFlag) == 1 && !TextUtils.isEmpty(uuid)) {
            if (MsgDBHelper.queryMessageIdByUuid(uuid) != 0) {
                return null;
            }
        }

        if (TextUtils.isEmpty(uuid)) {
            uuid = StringUtil.get32UUID();
            property.put(Tag.msgid_client, uuid);
        }

        return uuid;
    }

    /**
     * A sender equal to the current account means outgoing. A message to oneself is the exception
     * below.
     */
    private static void determineDirection(IMMessageImpl message, int fromClientType) {
        boolean isOutgoing = SDKCache.getAccount().equals(message.getFromAccount());

        // a message to oneself is outgoing only for these client types
        if (SDKCache.getAccount().equals(message.getFromAccount()) &&
                SDKCache.getAccount().equals(message.getSessionId())) {
            isOutgoing = fromClientType == 1 || fromClientType == 2 || fromClientType == 8;
        }

        message.setDirect(isOutgoing ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
    }

    /**
     * Transferring only marks the uuid as downloading. Every other status clears that mark and is
     * written to the database. Listeners are notified in all cases.
     */
    private static void notifyAttachStatusChange(IMMessageImpl message, AttachStatusEnum attachStatus) {
        message.setAttachStatus(attachStatus);

        if (attachStatus == AttachStatusEnum.transferring) {
            MessageManager.getInstance().addAttachToDownload(message.getUuid());
        } else {
            MessageManager.getInstance().removeDownloadingAttach(message.getUuid());
            MsgDBHelper.updateAttachStatus(message.getMessageId(), attachStatus.getValue());
        }

        NotificationCenter.notifyMsgStatus(message);
    }
}
