/*
 * Tracks attachment downloads for file messages through one lazily created shared instance, keyed
 * by message UUID. download starts a fetch through the message service and stores its abortable
 * future. The constructor registers a status observer and a progress observer, and both ignore any
 * UUID not in that map. Progress events are cached and passed to the listener. A transferred
 * status with the local file present reports success, a fail status reports failure, and either
 * one clears the UUID from both maps.
 */
package com.qiyukf.nimlib.util.file;

import android.text.TextUtils;

import com.qiyukf.nimlib.sdk.AbortableFuture;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.sdk.msg.model.AttachmentProgress;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.msg.attachment.FileAttachment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileDownloadManager {

    private static FileDownloadManager downloadManager;

    /**
     * Keyed by message UUID; a key being present is the only thing that makes the observers act on
     * that message.
     */
    private Map<String, AbortableFuture<Void>> downloadMap = new HashMap<>();
    /**
     * Latest progress per UUID, written only while the UUID is still in downloadMap.
     */
    private Map<String, AttachmentProgress> progressMap = new HashMap<>();
    private DownloadListener listener;

    private FileDownloadManager() {
        registerObservers(true);
    }

    public static FileDownloadManager getInstance() {
        if (downloadManager == null) {
            downloadManager = new FileDownloadManager();
        }
        return downloadManager;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public AttachmentProgress getProgress(IMMessage message) {
        return progressMap.get(message.getUuid());
    }

    public void download(IMMessage message) {
        AbortableFuture<Void> future = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
        downloadMap.put(message.getUuid(), future);
    }

    public void cancelDownload(IMMessage message) {
        // Removing the key before aborting makes the status observer ignore this message
        // afterwards, so a cancelled download reports neither success nor failure.
        AbortableFuture<Void> future = downloadMap.remove(message.getUuid());
        progressMap.remove(message.getUuid());
        if (future != null) {
            future.abort();
        }
    }

    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(attachmentProgressObserver, register);
    }

    private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (!downloadMap.containsKey(message.getUuid())) {
                return;
            }
            // With no listener the event is dropped but both map entries stay, so a later status
            // event can still be reported.
            if (listener == null) {
                return;
            }
            // Success also requires the file on disk; a transferred status without it leaves the
            // entry waiting for another event.
            if (message.getAttachStatus() == AttachStatusEnum.transferred && hasDownload(message)) {
                listener.onSuccess(message);
                remove(message);
            } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                listener.onFail(message);
                remove(message);
            }
        }
    };

    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            if (!downloadMap.containsKey(progress.getUuid())) {
                return;
            }
            progressMap.put(progress.getUuid(), progress);
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    };

    private void remove(IMMessage message) {
        downloadMap.remove(message.getUuid());
        progressMap.remove(message.getUuid());
    }

    public static boolean hasDownload(IMMessage message) {
        // Assumes the attachment is a FileAttachment; any other type throws ClassCastException.
        String file = ((FileAttachment) message.getAttachment()).getPath();
        if (!TextUtils.isEmpty(file)) {
            return new File(file).exists();
        }
        return false;
    }

    public static boolean isOutOfDate(IMMessage message) {
        long expireTime = ((FileAttachment) message.getAttachment()).getExpire();
        // without an expiry time, the file expires seven days after the message was sent
        if (expireTime <= 0) {
            // The product is 604,800,000 ms, which fits in an int, so a message sent at time T
            // expires at T + 604800000.
            expireTime = message.getTime() + 7 * 24 * 3600 * 1000;
        }
        long now = System.currentTimeMillis();
        // Only a time strictly after the expiry counts as out of date.
        return now > expireTime;
    }

    public interface DownloadListener {

        void onSuccess(IMMessage message);

        void onFail(IMMessage message);

        void onProgress(AttachmentProgress progress);
    }
}
