/*
 * Adapter for the red-packet list shown under each home tab. It binds the title, the HTML-rendered
 * description and the button text, and colours the button by status. A button tap on a claimable
 * packet sends a message with the packet id to SGHongbaoController's handler. A tap on a claimed
 * packet copies its gift code or shows a toast, and a tap on an expired one shows a toast. Toasts
 * are sent as WHAT_SHOWTOAST messages to SGHongbao2Dialog.handler and are dropped when that
 * handler is null.
 */
package com.zentavo.mobile.dialog.hongbao.adpater;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.hongbao.SGHongbao2Dialog;
import com.zentavo.mobile.dialog.hongbao.controller.SGHongbaoController;
import com.zentavo.sdk.net.service.RedPackService;

import java.util.List;

/**
 * 首页各 TAB 的红包列表：标题、说明和按状态响应的按钮（1 可领取，2 已领取，3 已过期）
 */
public class SGHongbaoListAdapter extends BaseAdapter {

    /**
     * Values of RedPack.getStatus. Any other status gets the TO_BE_COMPLETED colour, and its
     * button tap does nothing.
     */
    static final int STATUS_CAN_RECEIVE = 1;
    static final int STATUS_RECEIVED = 2;
    static final int STATUS_EXPIRED = 3;

    private final List<RedPackService.RedPack> items;
    private final Context context;

    public SGHongbaoListAdapter(List<RedPackService.RedPack> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RedPackService.RedPack getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the holder pattern, so the three findViewById lookups run only when a row is first
        // inflated.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(SGR.layout.sg_hongbao_home_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(SGR.id.sg_hongbao_list_item_title);
            holder.content = (TextView) convertView.findViewById(SGR.id.sg_hongbao_list_item_content);
            holder.button = (TextView) convertView.findViewById(SGR.id.sg_hongbao_list_item_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RedPackService.RedPack item = getItem(position);
        holder.title.setText(item.getTitle());
        // Prefers red_info and falls back to tips only when red_info is null or empty; red_info ""
        // with tips "a" shows "a".
        String info = TextUtils.isEmpty(item.getRed_info()) ? item.getTips() : item.getRed_info();
        // Null text becomes an empty string, because Html.fromHtml is only called on non-null
        // input.
        holder.content.setText(info == null ? "" : Html.fromHtml(info));
        holder.button.setText(item.getButton_text());
        // The status is copied when the row is bound, so the listener acts on the value the row
        // was drawn with; a changed status needs notifyDataSetChanged to take effect.
        final int status = item.getStatus();
        if (status == STATUS_CAN_RECEIVE) {
            // The button colours are shared constants from SGHongbaoLuckyListAdapter, so both
            // lists use the same palette.
            holder.button.setBackgroundColor(SGHongbaoLuckyListAdapter.CAN_RECEIVE);
        } else if (status == STATUS_RECEIVED || status == STATUS_EXPIRED) {
            holder.button.setBackgroundColor(SGHongbaoLuckyListAdapter.HAVE_EXPIRED_AND_ALREADY_RECEIVED);
        } else {
            holder.button.setBackgroundColor(SGHongbaoLuckyListAdapter.TO_BE_COMPLETED);
        }
        // A new listener is set on every bind and replaces the one left on a recycled button, so a
        // tap always acts on the item now shown.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == STATUS_CAN_RECEIVE) {
                    // is_ktx 为 "0" 时先领取，否则是托管红包，直接提现
                    sendToController(TextUtils.isEmpty(item.getIs_ktx()) || "0".equals(item.getIs_ktx())
                            ? SGHongbaoController.RECEIVE_RED_PACK : SGHongbaoController.IS_KTX, item.getId());
                } else if (status == STATUS_RECEIVED) {
                    if (!TextUtils.isEmpty(item.getGift_code())) {
                        // The code is copied first, and the toast only reports the copy.
                        SGHongbao2Dialog.copyText(context, item.getGift_code());
                        toastMsg(item.getGift_code() + ",礼包码已复制.");
                    } else {
                        toastMsg("您已领取该奖励");
                    }
                } else if (status == STATUS_EXPIRED) {
                    toastMsg("红包已过期");
                }
            }
        });
        return convertView;
    }

    /**
     * Sends what to the controller with the packet id as arg1; if the controller has no handler
     * the tap does nothing.
     */
    private static void sendToController(int what, String id) {
        Handler handler = SGHongbaoController.getHandler();
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        // The id must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException.
        msg.arg1 = Integer.parseInt(id);
        handler.sendMessage(msg);
    }

    /**
     * Package-visible so other adapters in this package can post toasts the same way.
     */
    static void toastMsg(String msg) {
        if (SGHongbao2Dialog.handler != null) {
            SGHongbao2Dialog.handler.obtainMessage(SGHongbao2Dialog.WHAT_SHOWTOAST, msg).sendToTarget();
        }
    }

    /**
     * Caches the row's three TextViews on the row view through its tag.
     */
    static class ViewHolder {
        TextView title, content, button;
    }
}
