/*
 * Lists red-packet wallet entries in a ListView backed by an inner adapter over the list passed
 * in, with an empty-state text shown when there are none. Every way of closing the dialog goes
 * through dismiss, which shows the hongbao dialog given at construction again, so the caller's
 * hongbao dialog comes back after this one closes.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.sdk.net.model.HongbaoPackMoneyDetailsBean;

import java.util.List;

/**
 * 红包钱包明细列表；关闭后回到红包对话框
 */
public class SGPackMoneyDetailsDialog extends SGSmallDialog {

    /**
     * Used exactly as given and may be null, which the adapter treats as an empty list.
     */
    private final List<HongbaoPackMoneyDetailsBean> details;
    /**
     * Shown again on dismiss; when null, nothing is shown after closing.
     */
    private final SGHongbaoDialog hongbaoDialog;

    public SGPackMoneyDetailsDialog(Activity activity, List<HongbaoPackMoneyDetailsBean> details, SGHongbaoDialog hongbaoDialog) {
        super(activity);
        this.details = details;
        this.hongbaoDialog = hongbaoDialog;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(SGR.layout.sg_hongbao_packmoney_details, null);
    }

    @Override
    protected void initView(View view) {
        ListView listView = (ListView) view.findViewById(SGR.id.listview_packmoney_detail);
        // The ListView shows this text instead of rows whenever getCount returns 0, including when
        // details is null.
        listView.setEmptyView(view.findViewById(SGR.id.text_packmoney_details_empty));
        listView.setAdapter(new DetailsAdapter());
        view.findViewById(SGR.id.text_hongbao_packmoney_details_close).setOnClickListener(this);
    }

    @Override
    protected void update(View view) {
    }

    @Override
    protected void onStart() {
        // Calls the base class's two-argument onStart with 0.9 and 0.6 instead of the plain
        // super.onStart().
        onStart(0.9, 0.6);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SGR.id.text_hongbao_packmoney_details_close) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The close button, back key and cancel all end here, because Dialog routes cancel through
        // dismiss, so the hongbao dialog reappears after the base dismiss has run.
        super.dismiss();
        if (hongbaoDialog != null) {
            hongbaoDialog.show();
        }
    }

    private class DetailsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return details == null ? 0 : details.size();
        }

        @Override
        public HongbaoPackMoneyDetailsBean getItem(int position) {
            // Only reached from getView for positions below getCount, so details is non-null
            // whenever this runs.
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only their four texts are rewritten; new rows are
            // inflated with the list as parent for layout params but are not attached to it.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(SGR.layout.sg_item_hongbao_packmoney_details, parent, false);
            }
            HongbaoPackMoneyDetailsBean bean = getItem(position);
            ((TextView) convertView.findViewById(SGR.id.text_packmoney_action)).setText(bean.getDescribe());
            ((TextView) convertView.findViewById(SGR.id.text_packmoney_time)).setText(bean.getCreateTime());
            ((TextView) convertView.findViewById(SGR.id.text_packmoney_money)).setText(bean.getMoney());
            ((TextView) convertView.findViewById(SGR.id.text_packmoney_status)).setText(bean.getStatusTxt());
            return convertView;
        }
    }
}
