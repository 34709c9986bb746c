/*
 * Marks the EVALUATOR_OPEN command and adds no fields, so only its command id and base behaviour
 * carry meaning.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.EVALUATOR_OPEN)
public class EvaluatorOpenAttachment extends YsfAttachmentBase {


}
