package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;

@CmdId(87)
public class LeaveMsgRequestSuccessAttachment extends YsfAttachmentBase {
    /**
     * Filled from the wire key "auditResult"; stays 0 if that key is absent.
     */
    @AttachTag("auditResult")
    private int result;

    public int getResult() {

        return result;
    }

}
