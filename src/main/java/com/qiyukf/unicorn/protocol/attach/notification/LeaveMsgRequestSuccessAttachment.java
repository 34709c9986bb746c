/*
 * Reports the LEAVE_MSG_SEND_SUCCESS command and exposes the audit result code from the
 * auditResult tag; the field is an int, so an absent value reads as 0.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.LEAVE_MSG_SEND_SUCCESS)
public class LeaveMsgRequestSuccessAttachment extends YsfAttachmentBase {
    @AttachTag("auditResult")
    private int result;

    public int getResult() {

        return result;
    }

}
