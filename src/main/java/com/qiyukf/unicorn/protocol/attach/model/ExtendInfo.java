/*
 * Holds four string ids (node, request, flow and previous request) and a showUseful flag, each
 * tied to a JSON key of the same name by its AttachTag value. fromJson keeps the source object and
 * hands the filling of these fields to AttachObjectParser. Getters and setters read and replace
 * each value.
 */
package com.qiyukf.unicorn.protocol.attach.model;

import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.AttachObjectParser;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;

import org.json.JSONObject;

public class ExtendInfo implements AttachObject {
    @AttachTag("nodeId")
    private String nodeId;
    @AttachTag("requestId")
    private String requestId;
    /**
     * A primitive boolean, so it reads false until it is set.
     */
    @AttachTag("showUseful")
    private boolean showUseful;
    @AttachTag("flowId")
    private String flowId;
    @AttachTag("preRequestId")
    private String preRequestId;

    /**
     * Transient keeps the raw JSON out of Java serialization, and it has no AttachTag, unlike the
     * five values above.
     */
    private transient JSONObject json;

    /**
     * Stores the reference first, then passes this object and the same JSON to the parser.
     */
    public void fromJson(JSONObject json) {
        this.json = json;
        AttachObjectParser.parseObject(this, json);
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean getShowUseful() {
        return showUseful;
    }

    public void setShowUseful(boolean showUseful) {
        this.showUseful = showUseful;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getPreRequestId() {
        return preRequestId;
    }

    public void setPreRequestId(String preRequestId) {
        this.preRequestId = preRequestId;
    }
}
