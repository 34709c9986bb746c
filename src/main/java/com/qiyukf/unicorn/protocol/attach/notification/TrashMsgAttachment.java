/*
 * Represents a blocked message made of its content, an integer type, the blocked words and an
 * audit state. getContent(Context) builds the display text: for type 1 it unwraps a JSON envelope
 * and converts HTML, and for any other type it returns the raw content. The no-argument getContent
 * and the setters give direct access to the fields.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import android.content.Context;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;
import com.qiyukf.unicorn.util.HtmlEx;

import org.json.JSONArray;
import org.json.JSONObject;

@CmdId(YsfCmd.TRASH_MSG)
public class TrashMsgAttachment extends YsfAttachmentBase {
    @AttachTag("content")
    private String content;

    @AttachTag("type")
    private int type;

    /**
     * Marked transient, so standard Java serialization skips this field.
     */
    @AttachTag("trashWords")
    private transient JSONArray trashWords;

    /**
     * 屏蔽消息的审核状态
     */
    @AttachTag("auditResult")
    private int auditResult;

    @Override
    public String getContent(Context context) {
        // For type 1, content is a JSON string whose "content" key holds the text that HtmlEx
        // converts. Any "\n" in the result then becomes a space. For example, {"content":"a\nb"}
        // yields the converted form of "a\nb" joined by a space.
        if (type == 1) {
            JSONObject contentObject = JSONHelper.parse(content);
            String textContent = JSONHelper.getString(contentObject, "content");
            // If getString returns null, an empty string is used instead, so HtmlEx always
            // receives a non-null value.
            if (textContent == null) {
                textContent = "";
            }
            return HtmlEx.getHtmlText(textContent).replace("\n", " ");
        }
        return content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JSONArray getTrashWords() {
        return trashWords;
    }

    public void setTrashWords(JSONArray trashWords) {
        this.trashWords = trashWords;
    }

    public int getAuditResult() {
        return auditResult;
    }

    public void setAuditResult(int auditResult) {
        this.auditResult = auditResult;
    }
}
