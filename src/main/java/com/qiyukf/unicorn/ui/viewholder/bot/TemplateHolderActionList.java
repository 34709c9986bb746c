/*
 * Shows a bot message holding a label and a vertical list of buttons, one per action in the
 * attached template. Buttons take text color and background from the SDK's UI customization when
 * set, else fixed defaults. Tapping a url action opens its target; any other action sends a custom
 * text message, but only while the holder's button-click check passes.
 */
package com.qiyukf.unicorn.ui.viewholder.bot;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.protocol.attach.bot.notification.ActionListTemplate;
import com.zentavo.sdk.R;

public class TemplateHolderActionList extends TemplateHolderBase {

    private TextView tvLabel;
    private LinearLayout llActionList;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_action_list;
    }

    @Override
    protected void inflateContentView() {
        tvLabel = (TextView) findViewById(R.id.ysf_tv_action_list_label);
        llActionList = (LinearLayout) findViewById(R.id.ysf_ll_action_list_action_container);
    }

    @Override
    protected void bindContent() {
        ActionListTemplate template = (ActionListTemplate) message.getAttachment();
        tvLabel.setText(template.getLabel());
        // Clearing first keeps a rebind of a reused holder from stacking buttons left over from
        // the previous message.
        llActionList.removeAllViews();
        for (final ActionListTemplate.Action action : template.getActionList()) {
            TextView button = (TextView) LayoutInflater.from(this.context).inflate(R.layout.ysf_message_item_bot_button, llActionList, false);
            UICustomization customization = UnicornImpl.getOptions().uiCustomization;
            // A zero value counts as unset and falls back to the default color or background.
            if (customization != null && customization.robotBtnTextColor != 0) {
                button.setTextColor(customization.robotBtnTextColor);
            } else {
                button.setTextColor(this.context.getResources().getColor(R.color.ysf_blue_5092e1));
            }
            if (customization != null && customization.robotBtnBack != 0) {
                button.setBackgroundResource(customization.robotBtnBack);
            } else {
                button.setBackgroundResource(R.drawable.ysf_btn_white_blue_bg_selector);
            }
            button.setText(action.getP_name());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Url actions open even when the click check fails; every other type is
                    // refused with a toast in that case.
                    if (TextUtils.equals("url", action.getType())) {
                        onClickUrl(action.getTarget());
                    } else {
                        if (!isTmpBtnIsClick()) {
                            ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
                            return;
                        }
                        // 发机器人的custom消息
                        sendCustomTextMessage(action.getTarget(), action.getParams(), action.getP_name());
                    }
                }
            });
            // Inflating with llActionList as parent but without attaching gives the button
            // LinearLayout params, which this cast relies on.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            // Each button, including the first, gets a 15 dp top margin.
            layoutParams.topMargin = ScreenUtils.dp2px(15);
            llActionList.addView(button, layoutParams);
        }
    }

}
