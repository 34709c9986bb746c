/*
 * Reports a flagged outgoing message. valid() checks that the message uuid is present before
 * callers look it up, while trashWords and auditResult tell which words matched and whether
 * sending was refused.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import android.text.TextUtils;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

import org.json.JSONArray;

/**
 * 已发消息命中违禁词（cmd 42），msgUuid 为那条消息的 uuid
 */
@CmdId(YsfCmd.TRASH_WORDS)
public class TrashWordsAttachment extends YsfAttachmentBase {

    @AttachTag("msgidClient")
    private String msgUuid;

    /**
     * transient excludes it from Java's built-in serialization.
     */
    @AttachTag("trashWords")
    private transient JSONArray trashWords;

    /**
     * 1 为拒发
     */
    @AttachTag("auditResult")
    private int auditResult;

    /**
     * 指明了是哪条消息
     */
    public boolean valid() {
        // A null uuid and an empty uuid both count as invalid, because TextUtils.isEmpty treats
        // them alike.
        return !TextUtils.isEmpty(msgUuid);
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public JSONArray getTrashWords() {
        return trashWords;
    }

    public int getAuditResult() {
        return auditResult;
    }
}
