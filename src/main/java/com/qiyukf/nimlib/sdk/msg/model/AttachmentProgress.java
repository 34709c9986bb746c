/*
 * Immutable snapshot of one attachment transfer: the owning message's uuid, bytes done and bytes
 * in total. The fraction is transferred / total, so 512 of 2048 is 25%.
 */
package com.qiyukf.nimlib.sdk.msg.model;

/**
 * 附件的传输进度（字节）
 */
public class AttachmentProgress {

    private final String uuid;
    private final long transferred;
    private final long total;

    /**
     * @param uuid 附件所属消息的 uuid
     */
    public AttachmentProgress(String uuid, long transferred, long total) {
        this.uuid = uuid;
        this.transferred = transferred;
        this.total = total;
    }

    public String getUuid() {
        return uuid;
    }

    public long getTransferred() {
        return transferred;
    }

    public long getTotal() {
        return total;
    }
}
