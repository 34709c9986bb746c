/*
 * Renders a bot order-detail message. The holder base asks for the layout id and then calls
 * inflateContentView once to cache the child views. bindContent fills those views from the
 * message's OrderDetailTemplate attachment. The order-number block is shown only when the template
 * has an order number. A tap on the detail row passes the template's URL to the host app's
 * message-item listener, but only when both the URL and the listener exist.
 */
package com.qiyukf.unicorn.ui.viewholder.bot;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.protocol.attach.bot.notification.OrderDetailTemplate;
import com.zentavo.sdk.R;

/**
 * 类描述:订单详情，机器人模板
 */

public class TemplateHolderOrderDetail extends TemplateHolderBase {

    private TextView tvLabel;
    private TextView tvState;
    private TextView tvPerson;
    private TextView tvAddress;
    private View orderContainer;
    private TextView tvOrder;
    private LinearLayout llOrder;
    private LinearLayout llMessageItemDetailParent;

    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_order_detail;
    }

    @Override
    protected void inflateContentView() {
        tvLabel = (TextView) findViewById(R.id.ysf_tv_order_detail_label);
        tvState = (TextView) findViewById(R.id.ysf_tv_order_detail_status);
        tvPerson = (TextView) findViewById(R.id.ysf_tv_order_detail_person);
        tvAddress = (TextView) findViewById(R.id.ysf_tv_order_detail_address);
        orderContainer = findViewById(R.id.ysf_ll_order_detail_order_container);
        tvOrder = (TextView) findViewById(R.id.ysf_tv_order_detail_order);
        llOrder = (LinearLayout) findViewById(R.id.ysf_ll_order_detail_order_item_container);
        llMessageItemDetailParent = (LinearLayout) findViewById(R.id.ll_message_item_detail_parent);
    }

    @Override
    protected void bindContent() {
        // The attachment is cast without a type check, so this holder must only be bound to
        // messages carrying an OrderDetailTemplate. A null attachment returns early and leaves the
        // views as they were.
        final OrderDetailTemplate template = (OrderDetailTemplate) message.getAttachment();
        if (template == null) {
            return;
        }
        tvLabel.setText(template.getLabel());
        tvState.setText(template.getStatus());
        tvPerson.setText(template.getUser_name());
        tvAddress.setText(template.getAddress());

        // Without an order number the block is set to GONE, so it takes no space at all.
        if (!TextUtils.isEmpty(template.getOrderNo())) {
            orderContainer.setVisibility(View.VISIBLE);
            tvOrder.setText(template.getOrderNo());
            // This holder is reused across messages, so the container is cleared first. Without
            // this, date lines from earlier binds would pile up.
            llOrder.removeAllViews();
            for (String s : template.getDateList()) {
                // Inflating with llOrder as parent and attachToRoot false gives the TextView
                // LinearLayout.LayoutParams, which the cast below relies on.
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_text, llOrder, false);
                tv.setTextSize(14);
                tv.setTextColor(ContextCompat.getColor(context, R.color.ysf_grey_666666));
                tv.setText(s);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                // Adds a 2dp gap above each date line, converted to pixels for the screen density.
                params.topMargin = ScreenUtils.dp2px(2);
                llOrder.addView(tv, params);
            }
        } else {
            orderContainer.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind and captures this bind's template, so a tap uses
        // the current message's URL. An empty URL or a missing listener makes the tap do nothing.
        llMessageItemDetailParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(template.getUrl())) {
                    OnMessageItemClickListener listener = UnicornImpl.getOptions().onMessageItemClickListener;
                    if (listener != null) {
                        listener.onURLClicked(context, template.getUrl());
                    }
                }
            }
        });
    }
}
