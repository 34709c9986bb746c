/*
 * Signals the INPUT_NOTIFICATION command and exposes only the session id it refers to, read from
 * the sessionid tag as a long that stays 0 when absent.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.INPUT_NOTIFICATION)
public class InputingReceiveNotification extends YsfAttachmentBase {
    @AttachTag("sessionid")
    private long sessionid;    //  会话id


    public long getSessionid() {
        return sessionid;
    }
}
