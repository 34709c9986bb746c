// Stand-in for the one-key phone login (operator number verification) SDK: auth page look.
// The stand-in shows no auth page; the settings are only kept.
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    private final Map<String, Object> values;

    private JVerifyUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setDialogTheme(int width, int height, int offsetX, int offsetY, boolean bottom) {
            return put("dialogTheme", width + "x" + height + "+" + offsetX + "+" + offsetY + (bottom ? " bottom" : ""));
        }

        public Builder setNavText(String text) { return put("navText", text); }

        public Builder setLogoHidden(boolean hidden) { return put("logoHidden", hidden); }

        public Builder setNumberColor(int color) { return put("numberColor", color); }

        public Builder setLogBtnText(String text) { return put("logBtnText", text); }

        public Builder setLogBtnImgPath(String path) { return put("logBtnImgPath", path); }

        public Builder setLogBtnTextColor(int color) { return put("logBtnTextColor", color); }

        public Builder setUncheckedImgPath(String path) { return put("uncheckedImgPath", path); }

        public Builder setCheckedImgPath(String path) { return put("checkedImgPath", path); }

        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> list) { return put("privacyList", list); }

        public Builder setNumFieldOffsetY(int y) { return put("numFieldOffsetY", y); }

        public Builder setSloganOffsetY(int y) { return put("sloganOffsetY", y); }

        public Builder setLogBtnOffsetY(int y) { return put("logBtnOffsetY", y); }

        public Builder setNumberSize(int size) { return put("numberSize", size); }

        public Builder setPrivacyState(boolean checked) { return put("privacyState", checked); }

        public Builder setPrivacyCheckboxHidden(boolean hidden) { return put("privacyCheckboxHidden", hidden); }

        public Builder setPrivacyText(String before, String after) { return put("privacyText", before + "…" + after); }

        public Builder setPrivacyTopOffsetY(int y) { return put("privacyTopOffsetY", y); }

        public Builder setPrivacyOffsetX(int x) { return put("privacyOffsetX", x); }

        public Builder setPrivacyCheckboxSize(int size) { return put("privacyCheckboxSize", size); }

        public Builder setPrivacyTextCenterGravity(boolean center) { return put("privacyTextCenterGravity", center); }

        public Builder setPrivacyCheckboxInCenter(boolean center) { return put("privacyCheckboxInCenter", center); }

        public Builder enableHintToast(boolean enable, Toast toast) { return put("hintToast", enable); }

        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            return put("customView", view);
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(new HashMap<>(values));
        }
    }
}
