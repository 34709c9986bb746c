/*
 * Renders a logistics-tracking template attachment as a chat item with a label, a title, a
 * vertical list of tracking entries and an optional footer action. bindContent collapses the list
 * to its first three entries and shows a "more" view, unless the attachment's showComplete flag is
 * already set. Tapping "more" sets that flag on the attachment and expands the list, so a later
 * rebind of the same message stays expanded. showItems rebuilds the entry views from scratch on
 * every call, styling the first entry as selected and giving the last entry's connector line a
 * fixed height.
 */
package com.qiyukf.unicorn.ui.viewholder.bot;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.unicorn.protocol.attach.bot.notification.LogisticTemplate;
import com.zentavo.sdk.R;

import java.util.List;

public class TemplateHolderLogistic extends TemplateHolderBase implements View.OnClickListener {

    private TextView tvLabel;
    private TextView tvTitle;
    private View vMore;
    private LinearLayout llLogisticInfo;

    private View actionContainer;
    private TextView tvAction;

    /**
     * Cap on the number of entries shown while collapsed; a list of exactly three entries is shown
     * in full with no "more" view.
     */
    private static final int MAX_SHOW_ITEM = 3;


    @Override
    protected int getContentResId() {
        return R.layout.ysf_message_item_logistic;
    }

    @Override
    protected void inflateContentView() {
        tvLabel = (TextView) findViewById(R.id.ysf_tv_logistic_label);
        tvTitle = (TextView) findViewById(R.id.ysf_tv_logistic_title);
        llLogisticInfo = (LinearLayout) findViewById(R.id.ysf_logistic_transport_info);
        vMore = findViewById(R.id.ysf_logistic_more_layout);
        actionContainer = findViewById(R.id.ysf_bot_footer_layout);
        tvAction = (TextView) findViewById(R.id.ysf_bot_footer_text);
        // Only vMore is routed to this holder's onClick; the footer action gets its own listener
        // in bindContent.
        vMore.setOnClickListener(this);
    }

    @Override
    protected void bindContent() {
        final LogisticTemplate template = (LogisticTemplate) message.getAttachment();
        tvLabel.setText(template.getLabel());
        tvTitle.setText(template.getTitle().getLabel());
        // Example: 5 entries with showComplete false shows entries 0–2 plus the "more" view; after
        // a tap sets the flag, a rebind shows all 5.
        if ((template.getLogisticList().size() > MAX_SHOW_ITEM) && !template.isShowComplete()) {
            vMore.setVisibility(View.VISIBLE);
            showItems(template.getLogisticList(), MAX_SHOW_ITEM);
        } else {
            vMore.setVisibility(View.GONE);
            showItems(template.getLogisticList(), template.getLogisticList().size());
        }
        // The footer listener is re-created on every bind so it captures the current message's
        // template rather than one from an earlier bind of this reused holder.
        if (template.getAction() != null) {
            actionContainer.setVisibility(View.VISIBLE);
            tvAction.setText(template.getAction().getP_name());
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickUrl(template.getAction().getTarget());
                }
            });
        } else {
            actionContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        if (view != vMore) {
            return;
        }
        // If isTmpBtnIsClick() is false, a toast is shown and the list stays collapsed, with the
        // flag left unset.
        if (!isTmpBtnIsClick()) {
            ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
            return;
        }
        LogisticTemplate template = (LogisticTemplate) message.getAttachment();
        // The flag is stored on the attachment, not the holder, so the expanded state survives the
        // holder being rebound.
        template.setShowComplete(true);
        vMore.setVisibility(View.GONE);
        showItems(template.getLogisticList(), template.getLogisticList().size());
    }

    private void showItems(List<LogisticTemplate.Logistic> logisticList, int showItems) {
        // The container is cleared first; otherwise entries from a previous bind would stay above
        // the new ones.
        llLogisticInfo.removeAllViews();
        // Clamps the count to the range 0 to the list size. For example, a count of 3 with only 2
        // entries becomes 2, and a negative count becomes 0.
        showItems = Math.max(0, showItems);
        showItems = Math.min(logisticList.size(), showItems);
        for (int i = 0; i < showItems; i++) {
            LogisticTemplate.Logistic logistic = logisticList.get(i);
            final View itemView = LayoutInflater.from(context).inflate(R.layout.ysf_message_item_logistic_item, llLogisticInfo, false);
            View ivIcon = itemView.findViewById(R.id.ysf_iv_logistic_icon);
            View vLine = itemView.findViewById(R.id.ysf_logistic_line);
            TextView tvMessage = itemView.findViewById(R.id.ysf_tv_logistic_transport_message);
            TextView tvTime = itemView.findViewById(R.id.ysf_tv_logistic_transport_time);

            tvMessage.setText(logistic.getLogistic());
            tvTime.setText(logistic.getTimestamp());

            boolean isFirst = (i == 0);
            ivIcon.setSelected(isFirst);
            // The last shown entry gets new layout params: a 20dp-tall line centred horizontally.
            // With a single entry, that entry is both first and last.
            if (i == (showItems - 1)) {
                vLine.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(20), Gravity.CENTER_HORIZONTAL));
            }
            // Only the first entry's line gets 16dp of top padding; every other entry's line has
            // its padding set to zero.
            if (isFirst) {
                vLine.setPadding(0, ScreenUtils.dp2px(16), 0, 0);
            } else {
                vLine.setPadding(0, 0, 0, 0);
            }
            tvMessage.setSelected(isFirst);
            tvTime.setSelected(isFirst);
            llLogisticInfo.addView(itemView);
        }


    }


}
