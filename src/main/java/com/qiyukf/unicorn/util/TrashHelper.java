/*
 * Applies trash-word audit results to stored messages: onHitTrashWords writes the words and audit
 * result into the matched message's extension and, when that message is its session's latest,
 * rewrites the recent contact as a failed custom summary and notifies listeners.
 * getSendMsgTrashTips then reads the stored auditResult to decide on a send-failure tip.
 */
package com.qiyukf.unicorn.util;

import android.text.TextUtils;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.nimlib.invocation.NotificationCenter;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.session.MsgDBHelper;
import com.qiyukf.nimlib.session.RecentContactImpl;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.protocol.attach.notification.RichTextAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.TrashMsgAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.TrashWordsAttachment;

import org.json.JSONObject;

/**
 * 垃圾词汇检测时更新消息
 */

public class TrashHelper {

    public static void onHitTrashWords(TrashWordsAttachment trashWordsAttachment) {
        if (trashWordsAttachment == null || !trashWordsAttachment.valid()) {
            return;
        }
        // Nothing changes when no stored message matches the attachment's uuid.
        IMMessage imMessage = MsgDBHelper.queryMessageByUuid(trashWordsAttachment.getMsgUuid());
        if (imMessage == null) {
            return;
        }

        // 更新消息
        JSONObject localExtObject = imMessage.getExtension();
        // Existing extension keys are kept; only trashWords and auditResult are added or
        // overwritten.
        if (localExtObject == null) {
            localExtObject = new JSONObject();
        }
        JSONHelper.put(localExtObject, "trashWords", trashWordsAttachment.getTrashWords());
        JSONHelper.put(localExtObject, "auditResult", trashWordsAttachment.getAuditResult());
        imMessage.setExt(localExtObject.toString());
        NIMClient.getService(MsgService.class).updateMessage(imMessage, true);

        // 更新最近联系人
        RecentContactImpl recentContact = MsgDBHelper.queryRecentContact(imMessage.getSessionId(), imMessage.getSessionType());
        // Only the session's latest message drives the recent contact summary, so a flagged older
        // message leaves it untouched.
        if (recentContact == null || !TextUtils.equals(recentContact.getRecentMessageId(), imMessage.getUuid())) {
            // 不是最近联系人的最后一条消息
            return;
        }
        TrashMsgAttachment trashMsgAttachment = new TrashMsgAttachment();
        // Images are summarized by a fixed placeholder, rich text by its JSON with type 1,
        // anything else by its plain content.
        if (imMessage.getMsgType() == MsgTypeEnum.image) {
            trashMsgAttachment.setContent("[图片]");
        } else if (imMessage.getAttachment() instanceof RichTextAttachment) {
            trashMsgAttachment.setContent(((RichTextAttachment) imMessage.getAttachment()).toJson(false));
            trashMsgAttachment.setType(1);
        } else {
            trashMsgAttachment.setContent(imMessage.getContent());
        }
        trashMsgAttachment.setTrashWords(trashWordsAttachment.getTrashWords());
        trashMsgAttachment.setAuditResult(trashWordsAttachment.getAuditResult());
        // The contact switches to a custom-type attachment carrying the audit data and is marked
        // failed, then saved before listeners are notified.
        recentContact.setTypeOfMsg(MsgTypeEnum.custom.getValue());
        recentContact.setAttachStr(trashMsgAttachment.toJson(false));
        recentContact.setMsgStatus(MsgStatusEnum.fail);
        MsgDBHelper.saveRecent(recentContact);
        NotificationCenter.notifyRecentContact(recentContact);
    }

    public static String getSendMsgTrashTips(IMMessage message) {
        // Only outgoing text, image or rich-text messages can get a tip; an auditResult of 1
        // yields the failure text, every other case returns null.
        if (message.getDirect() != MsgDirectionEnum.Out) {
            return null;
        }
        if (message.getMsgType() != MsgTypeEnum.text && message.getMsgType() != MsgTypeEnum.image
                && !(message.getAttachment() instanceof RichTextAttachment)) {
            return null;
        }
        if (JSONHelper.getInt(message.getExtension(), "auditResult") == 1) {
            return "消息包含违禁信息，发送失败";
        }
        return null;
    }

}
