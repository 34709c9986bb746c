/*
 * Holds a session-timeout notification with a session id, plain and rich message text, and a
 * timestamp. All of them are read-only here, since no setters exist. The summary text is the plain
 * message, and the attachment reports that it counts toward unread messages.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import android.content.Context;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.SESSION_TIMEOUT)
public class SessionTimeoutAttachment extends YsfAttachmentBase {
    @AttachTag("sessionid")
    private long sessionId;

    @AttachTag("message")
    private String message;

    @AttachTag("richmessage")
    private String richmessage;

    @AttachTag("timestamp")
    private long timestamp;

    public String getRichmessage() {
        return richmessage;
    }

    public String getMessage() {
        return message;
    }

    public long getSessionId() {
        return sessionId;
    }

    /**
     * Only the plain message field feeds the summary, so richmessage never appears in it.
     */
    @Override
    public String getContent(Context context) {
        return this.message;
    }

    @Override
    public boolean countToUnread() {
        return true;
    }
}
