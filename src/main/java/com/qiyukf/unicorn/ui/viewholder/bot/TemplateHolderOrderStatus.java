/*
 * Renders a bot order-status message. It shows a label, then rebuilds a container on every bind
 * with a title line followed by one button per template action. A button's colour and background
 * come first from the server UI theme when that is on, then from the host's UICustomization, then
 * from built-in defaults. A tap on a URL action that has a target goes to the host click listener.
 * Any other action sends a text message back to the bot with the action's target and params, but
 * only while the template's buttons are still clickable.
 */
package com.qiyukf.unicorn.ui.viewholder.bot;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.protocol.attach.bot.notification.OrderStatusTemplate;
import com.qiyukf.unicorn.uicustom.UIConfigManager;
import com.qiyukf.unicorn.uicustom.UIConfigUtil;
import com.zentavo.sdk.R;

/**
 * 类描述:订单状态，机器人模板
 */

public class TemplateHolderOrderStatus extends TemplateHolderBase {

    private TextView tvLabel;
    private LinearLayout actionContainer;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_order_status;
    }

    @Override
    protected void inflateContentView() {
        tvLabel = (TextView) findViewById(R.id.ysf_tv_order_status_label);
        actionContainer = (LinearLayout) findViewById(R.id.ysf_order_status_action_container);
    }

    @Override
    protected void bindContent() {
        final OrderStatusTemplate template = (OrderStatusTemplate) message.getAttachment();

        tvLabel.setText(template.getLabel());
        // This holder is reused across messages, so the container is cleared first. Otherwise the
        // title and buttons from previous binds would remain.
        actionContainer.removeAllViews();

        // Inflating with attachToRoot false keeps the view detached, so addView below places it as
        // the first child.
        TextView tvTitle = (TextView) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_text, actionContainer, false);
        tvTitle.setTextSize(14);
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.ysf_grey_666666));
        tvTitle.setText(template.getTitle());

        actionContainer.addView(tvTitle);
        for (final OrderStatusTemplate.Action action : template.getActionList()) {
            final TextView tvAction = (TextView) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_button, actionContainer, false);

            UICustomization customization = UnicornImpl.getOptions().uiCustomization;
            // A robotBtnTextColor of 0 counts as unset, so the text falls back to white.
            if (customization != null && customization.robotBtnTextColor != 0) {
                tvAction.setTextColor(customization.robotBtnTextColor);
            } else {
                tvAction.setTextColor(context.getResources().getColor(R.color.ysf_white));
            }
            // The server theme background replaces a button's background only when its layout
            // already has one. Otherwise the host's robotBtnBack is used if non-zero, and the
            // built-in drawable if not.
            if (UIConfigManager.getInstance().isOpenUICustom() && tvAction.getBackground() != null) {
                tvAction.setBackgroundDrawable(UIConfigUtil.getThemeBtnBack(UIConfigManager
                        .getInstance().getCompanySettingResponse().getDialogColor()));
            } else if (customization != null && customization.robotBtnBack != 0) {
                tvAction.setBackgroundResource(customization.robotBtnBack);
            } else {
                tvAction.setBackgroundResource(R.drawable.ysf_evaluator_btn_first_bg);
            }
            tvAction.setText(action.getValid_operation());
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calling equals on the constant "url" treats a null type as not a URL. A URL
                    // type with an empty target falls through to the bot branch.
                    if ("url".equals(action.getType()) && !TextUtils.isEmpty(action.getTarget())) {
                        OnMessageItemClickListener listener = UnicornImpl.getOptions().onMessageItemClickListener;
                        if (listener != null) {
                            listener.onURLClicked(context, action.getTarget());
                        }
                    } else {
                        // 判断按钮是否可以继续点击
                        if (isTmpBtnIsClick()) {
                            sendCustomTextMessage(action.getTarget(), action.getParams(), action
                                    .getValid_operation());
                        } else {
                            ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
                        }
                    }
                }
            });

            // 判断按钮点击状态并设置
            if (isTmpBtnIsClick() || ("url".equals(action.getType()) && !TextUtils.isEmpty(action.getTarget()))) {
                tvAction.setEnabled(true);
            } else {
                tvAction.setEnabled(false);
            }

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvAction.getLayoutParams();
            // Adds 10dp above each button; the title line above them gets no extra margin.
            lp.topMargin = ScreenUtils.dp2px(10);
            actionContainer.addView(tvAction, lp);
        }
    }
}
