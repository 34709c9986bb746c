/*
 * Carries rich-text content from the server; the only behavior it adds is returning true from
 * countToUnread.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

/**
 * 富文本消息（cmd 65），content 为 HTML
 */
@CmdId(YsfCmd.RICH_TEXT)
public class RichTextAttachment extends YsfAttachmentBase {

    @AttachTag("content")
    private String content;

    /**
     * Returning true makes each rich-text message count toward unread.
     */
    @Override
    public boolean countToUnread() {
        return true;
    }
}
