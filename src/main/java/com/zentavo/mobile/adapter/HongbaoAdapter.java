/*
 * List adapter for red-packet task rows. Each row shows the condition's title, its amount in yuan
 * and an action button whose text, colour and click handler follow the condition's status. Tapping
 * an available row disables the button and runs SGRedPacketControl.exchange on the shared thread
 * pool, passing the condition id, the tag hongbaoExchange and the dialog. setData swaps in a new
 * list and redraws.
 */
package com.zentavo.mobile.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentavo.mobile.SGRedPacketControl;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGHongbaoDialog;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.sdk.net.model.HongbaoSettingBean;

import java.util.List;

/**
 * 旧版红包活动的任务列表：任务、金额和领取按钮；领取结果以 hongbaoExchange 回到 SGHongbaoDialog
 */
public class HongbaoAdapter extends BaseAdapter {

    private final Activity activity;
    private final SGHongbaoDialog hongbaoDialog;
    /**
     * Not final, so setData can replace it. It may be null, which getCount treats as an empty
     * list.
     */
    private List<HongbaoSettingBean.Condition> conditions;

    public HongbaoAdapter(Activity activity, List<HongbaoSettingBean.Condition> conditions, SGHongbaoDialog hongbaoDialog) {
        this.activity = activity;
        this.conditions = conditions;
        this.hongbaoDialog = hongbaoDialog;
    }

    public void setData(List<HongbaoSettingBean.Condition> conditions) {
        this.conditions = conditions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conditions == null ? 0 : conditions.size();
    }

    @Override
    public HongbaoSettingBean.Condition getItem(int position) {
        // No bounds or null check here; the list only asks for positions below getCount.
        return conditions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is reset on each call, not only when it is first
        // inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(SGR.layout.sg_item_hongbao, parent, false);
        }
        final HongbaoSettingBean.Condition condition = getItem(position);
        ((TextView) convertView.findViewById(SGR.id.text_hongbao_task_id)).setText(condition.getTitle());
        ((TextView) convertView.findViewById(SGR.id.text_hongbao_num)).setText(condition.getAmount() + "元");
        TextView action = (TextView) convertView.findViewById(SGR.id.text_hongbao_gou);
        // Any status other than available or received, including unknown values, falls to the
        // not-achieved branch.
        switch (condition.getStatus()) {
            case HongbaoSettingBean.Condition.STATUS_AVAILABLE:
                action.setText("领取");
                action.setBackgroundColor(Color.parseColor("#f4312d"));
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling the button stops repeat taps while the exchange runs. The
                        // button is enabled again only when the row is rebound.
                        v.setEnabled(false);
                        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a pool thread, not the main thread. condition is final
                                // so the anonymous class can capture it.
                                SGRedPacketControl.getInstance().exchange(activity, condition.getId(), "hongbaoExchange", hongbaoDialog);
                            }
                        });
                    }
                });
                break;
            case HongbaoSettingBean.Condition.STATUS_RECEIVED:
                action.setText("已领取");
                action.setBackgroundColor(Color.parseColor("#bdbdbd"));
                // The listener must be cleared because a recycled view may still carry the claim
                // handler from an available row.
                action.setOnClickListener(null);
                break;
            default:
                action.setText("未达成");
                action.setBackgroundColor(Color.parseColor("#66bb6a"));
                action.setOnClickListener(null);
                break;
        }
        // Re-enables the button on every bind, undoing the disable left by an earlier tap on a
        // recycled view.
        action.setEnabled(true);
        return convertView;
    }
}
