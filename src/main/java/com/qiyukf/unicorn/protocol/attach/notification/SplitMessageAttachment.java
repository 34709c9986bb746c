/*
 * Describes one piece of a split message. It holds the message id and type, a split id, a part
 * count, the index of this part and the content of this part. Only getters exist, so the fields
 * get their values through the tags rather than through code in this class.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

/**
 * Unlike the other attachments here, this one passes offline = false to CmdId. What that flag
 * changes is decided by the code that reads the annotation.
 */
@CmdId(value = YsfCmd.SPLIT_MESSAGE, offline = false)
public class SplitMessageAttachment extends YsfAttachmentBase {
    @AttachTag("msg_id")
    private String msgId;

    @AttachTag("msg_type")
    private int msgType;

    @AttachTag("split_content")
    private String splitContent;

    @AttachTag("split_id")
    private String splitId;

    @AttachTag("split_count")
    private int splitCount;

    @AttachTag("split_index")
    private int splitIndex;

    public int getMsgType() {
        return msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSplitId() {
        return splitId;
    }

    public int getSplitCount() {
        return splitCount;
    }

    public int getSplitIndex() {
        return splitIndex;
    }

    public String getSplitContent() {
        return splitContent;
    }
}
