package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;

/**
 * Carries no fields; receiving command 108 is the whole notification.
 */
@CmdId(108)
public class EvaluatorOpenAttachment extends YsfAttachmentBase {


}
