/*
 * Holds an order-logistics bot notification: a label, a title, a list of tracking entries that
 * each pair a timestamp with a logistic text, and an optional action with a target. Fields carry
 * @AttachTag keys for the attach parser. afterParse then turns the title string, which holds JSON,
 * into a Title object that getTitle returns. A transient showComplete flag sits beside the parsed
 * data so callers can switch between the full track and a shorter one.
 */
package com.qiyukf.unicorn.protocol.attach.bot.notification;

import android.text.TextUtils;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.BotNotifyTemplateBase;
import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.AttachObjectParser;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import java.util.List;

import org.json.JSONObject;

/**
 * 订单查询物流模版
 */
@TmpId(TmpIds.ORDER_LOGISTIC)
public class LogisticTemplate extends BotNotifyTemplateBase {

    @AttachTag("title")
    private String title;
    /**
     * Built from title in afterParse; it stays null when title is null or empty, so getTitle can
     * return null.
     */
    private Title titleObject;
    @AttachTag("label")
    private String label;
    @AttachTag("list")
    private List<Logistic> logisticList;
    @AttachTag("action")
    private Action action;
    /**
     * Bound to no key and changed only through setShowComplete.
     */
    private transient boolean showComplete; // 展示全部轨迹

    @Override
    protected void afterParse(JSONObject jsonObject) {
        // Base-class handling runs first, and the title is expanded after it.
        super.afterParse(jsonObject);
        if (!TextUtils.isEmpty(title)) {
            titleObject = new Title();
            titleObject.fromJson(JSONHelper.parse(title));
        }
    }

    public String getLabel() {
        return label;
    }

    public Title getTitle() {
        return titleObject;
    }

    public List<Logistic> getLogisticList() {
        return logisticList;
    }

    public Action getAction() {
        return action;
    }

    public boolean isShowComplete() {
        return showComplete;
    }

    public void setShowComplete(boolean showComplete) {
        this.showComplete = showComplete;
    }

    /**
     * Non-static, so each Title belongs to its enclosing template; fromJson fills it from the
     * parsed title JSON.
     */
    public class Title implements AttachObject {

        @AttachTag("label")
        private String label;

        private void fromJson(JSONObject json) {
            AttachObjectParser.parseObject(this, json);
        }

        public String getLabel() {
            return label;
        }
    }

    public static class Logistic implements AttachObject {

        @AttachTag("timestamp")
        private String timestamp;
        @AttachTag("logistic")
        private String logistic;

        public String getLogistic() {
            return logistic;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }

    public static class Action implements AttachObject {
        @AttachTag("p_name")
        private String p_name;
        @AttachTag("target")
        private String target;

        public String getP_name() {
            return p_name;
        }

        public String getTarget() {
            return target;
        }
    }
}
