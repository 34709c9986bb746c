/*
 * Holds a queue text notice with its content, a cancel flag taken from the status tag, and an
 * entrance-change value. All three fields can be set, and the notice is kept out of unread counts.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import android.content.Context;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.IN_QUEUE_TEXT)
public class InQueueAttachment extends YsfAttachmentBase {

    @AttachTag("content")
    private String content;

    @AttachTag("status")
    private boolean isCancel;

    @AttachTag("entranceChanged")
    private int entranceChanged; // 排队入口变化


    /**
     * Ignores the context and returns the same content as the no-argument getter, so both paths
     * show identical text.
     */
    @Override
    public String getContent(Context context) {
        return content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    public int getEntranceChanged() {
        return entranceChanged;
    }

    public void setEntranceChanged(int entranceChanged) {
        this.entranceChanged = entranceChanged;
    }

    /**
     * Returning false keeps queue notices from adding to the unread count.
     */
    @Override
    public boolean countToUnread() {
        return false;
    }

}
