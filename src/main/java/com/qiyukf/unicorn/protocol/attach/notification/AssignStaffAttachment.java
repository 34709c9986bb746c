package com.qiyukf.unicorn.protocol.attach.notification;

import android.content.Context;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;

/**
 * 分配客服的结果（cmd 2），在会话里显示为提示
 */
@CmdId(2)
public class AssignStaffAttachment extends YsfAttachmentBase {

    @AttachTag("message")
    private String message;

    /**
     * 没有提示文本时为空串
     */
    public CharSequence getDisplayText(Context context) {
        return message == null ? "" : message;
    }
}
