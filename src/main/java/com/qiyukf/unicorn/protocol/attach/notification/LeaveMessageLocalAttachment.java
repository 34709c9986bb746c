/*
 * Keeps a locally built leave-message record, with the form fields as one JSON array string under
 * the jsonArray tag and a media count. Both values are readable and replaceable.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.LEAVE_MESSAGE_LOCAL_CMD)
public class LeaveMessageLocalAttachment extends YsfAttachmentBase {
    /**
     * Stored as raw text; nothing in this class turns it into a JSON array.
     */
    @AttachTag("jsonArray")
    private String fieldJsonArrayStr;
    @AttachTag("mediaNumber")
    private int mediaNumber;


    public String getFieldJsonArrayStr() {
        return fieldJsonArrayStr;
    }

    public void setFieldJsonArrayStr(String fieldJsonArrayStr) {
        this.fieldJsonArrayStr = fieldJsonArrayStr;
    }

    public int getMediaNumber() {
        return mediaNumber;
    }

    public void setMediaNumbe(int mediaNumber) {
        this.mediaNumber = mediaNumber;
    }
}
