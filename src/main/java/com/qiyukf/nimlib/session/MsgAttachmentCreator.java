package com.qiyukf.nimlib.session;

/**
 * Builds message attachments from their stored text; the attachment types come with the message
 * model (IMMessageImpl, MsgAttachment), which is not in the tree yet.
 */
public class MsgAttachmentCreator {
}
