/*
 * Reads a typing configuration notification whose nested config object holds a switch and a
 * sending rate. isOpen treats any switch above zero as on and a null config as off. getRate turns
 * the rate string into a float.
 */
package com.qiyukf.unicorn.protocol.attach.notification;

import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

@CmdId(YsfCmd.TYPING_CONFIG)
public class TypingConfigAttachment extends YsfAttachmentBase {

    @AttachTag("type")
    private String type;

    @AttachTag("config")
    private Config config;

    public boolean isOpen() {
        return config != null && config.switchs > 0;
    }

    /**
     * Returns 0 when config is null or when the rate fails to parse, for example "abc" or a null
     * string, which throws inside the try. In that case the stack trace is printed. A rate of
     * "0.5" gives 0.5f.
     */
    public float getRate() {
        if (config != null) {
            try {
                return Float.parseFloat(config.sendingRate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static class Config implements AttachObject {
        @AttachTag("switch")
        private int switchs;

        @AttachTag("sendingRate")
        private String sendingRate;
    }

}
