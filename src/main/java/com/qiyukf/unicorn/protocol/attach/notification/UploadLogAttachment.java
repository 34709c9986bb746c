/*
 * Declares no fields or methods. Its only content is the CmdId binding to the upload-log
 * invitation command.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.INVITE_UPLOAD_LOG)
public class UploadLogAttachment extends YsfAttachmentBase {

}
