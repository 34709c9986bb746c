/*
 * Mutable holder of a session's queue state: queue length, whether to show the number, the notice
 * text, robot queueing, and the icon. The constructor fills these seven fields. queueMessage and
 * queryRunnable start as null until they are assigned later.
 */
package com.qiyukf.unicorn.model;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

public class QueueStatus {

    public long sessionId;

    public int length;

    public boolean isShowNum;

    public String inQueueNotify;

    public boolean robotInQueue;

    public long robotSessionId;

    public String corpIcon;

    /** 内部处理 */
    public IMMessage queueMessage;
    /**
     * This field has no setter and is assigned directly through the public field.
     */
    public Runnable queryRunnable;

    public QueueStatus(long sessionId, int length, boolean isShowNum, String inQueueNotify, boolean robotInQueue, long robotSessionId, String corpIcon) {
        this.sessionId = sessionId;
        this.length = length;
        this.isShowNum = isShowNum;
        this.inQueueNotify = inQueueNotify;
        this.robotInQueue = robotInQueue;
        this.robotSessionId = robotSessionId;
        this.corpIcon = corpIcon;
    }

    public void setIMMessage(IMMessage message) {
        this.queueMessage = message;
    }
}
