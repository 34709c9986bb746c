package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;

/**
 * Command 163. It has no fields, so it carries nothing beyond its command id.
 */
@CmdId(163)
public class UploadLogAttachment extends YsfAttachmentBase {

}
