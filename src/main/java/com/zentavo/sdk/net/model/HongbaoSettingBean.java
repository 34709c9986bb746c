/*
 * Turns the activity-setting reply into a small bean tree. parse reads ret, then, when present,
 * data with its total amount and the task list, each entry becoming a Condition. Absent parts stay
 * null rather than empty, and getters hand back the parsed fields directly.
 */
package com.zentavo.sdk.net.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版红包活动配置 {ret, data:{sum_amount, conditions:[任务]}}
 */
public class HongbaoSettingBean {
    private int ret = -1;
    private Data data;

    /**
     * Throws JSONException when the text is not a JSON object; absent keys fall back to defaults
     * instead of throwing.
     */
    public static HongbaoSettingBean parse(String json) throws JSONException {
        HongbaoSettingBean bean = new HongbaoSettingBean();
        JSONObject object = new JSONObject(json);
        // An absent or non-numeric ret leaves -1, the same value a new instance starts with.
        bean.ret = object.optInt("ret", -1);
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            bean.data = new Data();
            bean.data.sum_amount = data.optString("sum_amount");
            JSONArray conditions = data.optJSONArray("conditions");
            // Without a conditions array the list stays null, while [] gives an empty list, so
            // callers must handle both.
            if (conditions != null) {
                bean.data.conditions = new ArrayList<>();
                for (int i = 0; i < conditions.length(); i++) {
                    // getJSONObject throws for an entry that is not an object, which aborts the
                    // whole parse instead of skipping that entry.
                    JSONObject item = conditions.getJSONObject(i);
                    Condition condition = new Condition();
                    condition.id = item.optString("id");
                    condition.title = item.optString("title");
                    condition.amount = item.optString("amount");
                    // A task without status reads 0, which equals STATUS_UNFINISHED.
                    condition.status = item.optInt("status");
                    bean.data.conditions.add(condition);
                }
            }
        }
        return bean;
    }

    public int getRet() {
        return ret;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HongbaoSettingBean{ret=" + ret + ", data=" + data + "}";
    }

    public static class Data {
        private String sum_amount;
        private List<Condition> conditions;

        public String getSum_amount() {
            return sum_amount;
        }

        public List<Condition> getConditions() {
            return conditions;
        }

        @Override
        public String toString() {
            // Prints the task count, not the tasks; for example, two tasks print conditions=2, and
            // a null list prints 0 as well.
            return "{sum_amount=" + sum_amount + ", conditions=" + (conditions == null ? 0 : conditions.size()) + "}";
        }
    }

    /**
     * 红包任务。status：0 未达成，1 可领取，2 已领取
     */
    public static class Condition {
        public static final int STATUS_UNFINISHED = 0;
        public static final int STATUS_AVAILABLE = 1;
        public static final int STATUS_RECEIVED = 2;

        private String id;
        private String title;
        private String amount;
        private int status;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAmount() {
            return amount;
        }

        public int getStatus() {
            return status;
        }
    }
}
