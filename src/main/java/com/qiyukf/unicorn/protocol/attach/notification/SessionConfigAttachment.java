/*
 * Carries a session configuration notification as three tagged values: a session id, an integer
 * switch and a float sending rate. Each is exposed through a plain getter and setter with no
 * validation or derived logic. The CmdId annotation ties the class to its command constant.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.SESSION_CONFIG)
public class SessionConfigAttachment extends YsfAttachmentBase {

    /**
     * 会话id
     */
    @AttachTag("sessionid")
    private long sessionId;

    /**
     * Kept as a raw int. Nothing in this class limits its range or reads it as on or off.
     */
    @AttachTag("switch")
    private int configSwitch;

    /**
     * 发送频率
     */
    @AttachTag("sendingRate")
    private float sendingRate;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getConfigSwitch() {
        return configSwitch;
    }

    public void setConfigSwitch(int configSwitch) {
        this.configSwitch = configSwitch;
    }

    public float getSendingRate() {
        return sendingRate;
    }

    public void setSendingRate(float sendingRate) {
        this.sendingRate = sendingRate;
    }
}
