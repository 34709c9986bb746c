/*
 * Carries the reply to an unread-message request and exposes only the access token from its tagged
 * field. Nothing here sets or checks that token.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.UNREAD_MESSAGE_RESPONSE)
public class UnReadMessageResponseAttachment extends YsfAttachmentBase {

    @AttachTag("accessToken")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
