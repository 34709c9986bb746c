/*
 * ListView adapter for wallet records, where each row shows the description, creation time, money
 * and status text of the RedPackWalletItem at its position. A null list is shown as an empty list.
 */
package com.zentavo.mobile.dialog.hongbao.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentavo.mobile.base.SGR;
import com.zentavo.sdk.net.service.RedPackService;

import java.util.List;

/**
 * 钱包记录列表：说明、时间、金额和状态
 */
public class SGHongbaoDetailListAdapter extends BaseAdapter {

    private final List<RedPackService.RedPackWalletItem> items;
    private final Context context;

    public SGHongbaoDetailListAdapter(List<RedPackService.RedPackWalletItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView never calls getItem on it.
        return items == null ? 0 : items.size();
    }

    @Override
    public RedPackService.RedPackWalletItem getItem(int position) {
        // Valid only for 0 <= position < getCount().
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; all four text fields are written again below, so
        // no old values are left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(SGR.layout.sg_hongbao_home_detail_list_item, parent, false);
        }
        RedPackService.RedPackWalletItem item = getItem(position);
        ((TextView) convertView.findViewById(SGR.id.sg_hongbao_detail_list_item_title)).setText(item.getDescribe());
        ((TextView) convertView.findViewById(SGR.id.sg_hongbao_detail_list_item_create_time)).setText(item.getCreate_time());
        ((TextView) convertView.findViewById(SGR.id.sg_hongbao_detail_list_item_money_text)).setText(item.getMoney());
        ((TextView) convertView.findViewById(SGR.id.sg_hongbao_detail_list_item_status_text)).setText(item.getStatus_txt());
        return convertView;
    }
}
