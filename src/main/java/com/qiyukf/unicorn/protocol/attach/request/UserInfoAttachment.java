/*
 * Only setters exist: the caller supplies foreignId and userInfo. userInfo is kept as a string, so
 * the caller must already have turned the details into JSON text.
 */
package com.qiyukf.unicorn.protocol.attach.request;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

/**
 * The app user's information for the staff (cmd 52, YsfCmd.CRM_REPORT): the app's id of the user
 * and its details as JSON text.
 */
@CmdId(YsfCmd.CRM_REPORT)
public class UserInfoAttachment extends YsfAttachmentBase {

    @AttachTag("foreignid")
    private String foreignId;

    @AttachTag("userinfo")
    private String userInfo;

    public void setForeignId(String foreignId) {
        this.foreignId = foreignId;
    }

    /**
     * Not parsed or checked here; malformed JSON is passed on unchanged.
     */
    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }
}
