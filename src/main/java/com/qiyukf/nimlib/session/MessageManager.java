/*
 * Tracks, through one eagerly created shared instance, which message UUIDs are currently being
 * sent and which have attachments downloading, using synchronized sets so that any thread may
 * query or update them. Callers mark a UUID when work starts and unmark it when work ends. clear
 * cancels all pending HTTP downloads and NOS uploads and wipes both sets.
 */
package com.qiyukf.nimlib.session;

import com.qiyukf.basesdk.net.http.download.HttpDownloadManager;
import com.qiyukf.basesdk.net.http.upload.NosUploadManager;
import com.qiyukf.nimlib.notifier.MessageNotifier;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MessageManager {

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static MessageManager instance = new MessageManager();

    // 正在发送的消息
    private Set<String> sendingMsgs = Collections.synchronizedSet(new HashSet<>());

    // 正在下载的消息附件
    private Set<String> downloadingAttaches = Collections.synchronizedSet(new HashSet<>());

    private MsgAttachmentCreator attachmentCreator = new MsgAttachmentCreator();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return instance;
    }

    public void clear() {
        HttpDownloadManager.getInstance().cancelAll();
        NosUploadManager.getInstance().cancelAll();
        MessageNotifier.clearMsgNotify();
        sendingMsgs.clear();
        downloadingAttaches.clear();
    }

    /**
     * Sets ignore duplicates, so a single afterSend clears a UUID however often it was added.
     */
    public void beforeSend(String uuid) {
        sendingMsgs.add(uuid);
    }

    public void afterSend(String uuid) {
        sendingMsgs.remove(uuid);
    }

    public boolean isSending(String uuid) {
        return sendingMsgs.contains(uuid);
    }

    public void addAttachToDownload(String uuid) {
        downloadingAttaches.add(uuid);
    }

    public void removeDownloadingAttach(String uuid) {
        downloadingAttaches.remove(uuid);
    }

    /**
     * Reports only whether the UUID is marked, not whether a download is actually running.
     */
    public boolean isDownloading(String uuid) {
        return downloadingAttaches.contains(uuid);
    }

    public MsgAttachmentCreator getAttachmentCreator() {
        return attachmentCreator;
    }
}
