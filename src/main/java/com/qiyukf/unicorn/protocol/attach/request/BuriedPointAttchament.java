/*
 * Builds an outgoing event report that the caller fills through setters: the event type, its
 * properties as a JSONObject, and the session id. No getters are exposed, so the values are only
 * ever set here.
 */
package com.qiyukf.unicorn.protocol.attach.request;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

import org.json.JSONObject;

/**
 * 埋点事件上报（cmd 4000）。类名的拼写沿用调用方
 */
@CmdId(YsfCmd.BURIED_POINT)
public class BuriedPointAttchament extends YsfAttachmentBase {

    @AttachTag("type")
    private String type;

    @AttachTag("prop")
    private transient JSONObject prop;

    /**
     * 会话 id
     */
    @AttachTag("sid")
    private long sid;

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Keeps the caller's JSONObject by reference, so later changes to that object show here.
     */
    public void setProp(JSONObject prop) {
        this.prop = prop;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }
}
