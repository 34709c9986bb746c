/*
 * Fills a ViewGroup with one tappable amount cell per list entry and keeps at most one cell
 * selected. Tapping a cell gives it the selected state and the active background, resets every
 * other cell, and stores that entry's amount for getCurrentAmount.
 */
package com.zentavo.mobile.dialog.hongbao;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentavo.mobile.base.SGR;
import com.zentavo.sdk.net.service.RedPackService;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现金额档位：每个档位一个格子，点击选中一个
 */
public class SGHongbaoWithdrawChooseGroup {

    private final List<TextView> itemViews = new ArrayList<>();
    private String currentAmount;

    public SGHongbaoWithdrawChooseGroup(ViewGroup group, List<RedPackService.AmountListItem> list) {
        // Old cells are cleared before the null check, so a null list leaves an empty group and
        // getCurrentAmount stays null.
        group.removeAllViews();
        if (list == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(group.getContext());
        for (final RedPackService.AmountListItem item : list) {
            // Inflated with attachToRoot false so the cell gets the group's layout params; it is
            // added explicitly once its listener is set.
            View itemView = inflater.inflate(SGR.layout.sg_hongbao_home_withdraw_item, group, false);
            final TextView tv = (TextView) itemView.findViewById(SGR.id.sg_hongbao_withdraw_item_tv);
            // The label is the raw amount string followed by 元, for example "10" becomes "10元".
            tv.setText(item.getAmount() + "元");
            tv.setBackgroundResource(SGR.drawable.sg_hongbao_w_default_bg);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(tv, item.getAmount());
                }
            });
            itemViews.add(tv);
            group.addView(itemView);
        }
    }

    private void choose(TextView chosen, String amount) {
        for (TextView tv : itemViews) {
            // Compared by reference, so exactly the tapped TextView ends up selected even when two
            // entries share an amount.
            boolean active = tv == chosen;
            tv.setSelected(active);
            tv.setBackgroundResource(active ? SGR.drawable.sg_hongbao_w_active_bg : SGR.drawable.sg_hongbao_w_default_bg);
        }
        // Stores the entry's raw amount string, such as "10", without the 元 suffix.
        currentAmount = amount;
    }

    /**
     * 当前选中的金额，未选时为 null
     */
    public String getCurrentAmount() {
        return currentAmount;
    }
}
