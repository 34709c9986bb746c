/*
 * Holds a refund-detail bot notification: a label, a state object and a list of extra strings.
 * State is a nested attach object with its own tagged name and type, so the refund state arrives
 * as a JSON object rather than a plain string. The getters return the held values unchanged.
 */
package com.qiyukf.unicorn.protocol.attach.bot.notification;

import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.BotNotifyTemplateBase;
import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import java.util.List;

/**
 * 退款详情模版
 */
@TmpId(TmpIds.REFUND_DETAIL)
public class RefundTemplate extends BotNotifyTemplateBase {

    @AttachTag("label")
    private String label;
    @AttachTag("state")
    private State state;
    @AttachTag("list")
    private List<String> extraList;

    public String getLabel() {
        return label;
    }

    public State getState() {
        return state;
    }

    public List<String> getExtraList() {
        return extraList;
    }


    /**
     * Static, so it can be built without a RefundTemplate instance.
     */
    public static class State implements AttachObject {

        @AttachTag("name")
        private String name;
        @AttachTag("type")
        private String type;

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }
}
