/*
 * Binds a list of red packs to rows, each showing the item's tips and one action button, and picks
 * the button's action from the item's status when it is clicked. A claimable item (status 1) plays
 * a press animation and puts a RECEIVE_RED_PACK message carrying the item id to the controller's
 * static handler. A received item passes its gift code to SGHongbao2Dialog.copyText and reports
 * it. An expired item is only reported. Every report is queued as a WHAT_SHOWTOAST message on the
 * dialog's static handler.
 */
package com.zentavo.mobile.dialog.hongbao.adpater;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.hongbao.SGHongbao2Dialog;
import com.zentavo.mobile.dialog.hongbao.controller.SGHongbaoController;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.sdk.net.service.RedPackService;

import java.util.List;

public class SGHongbaoLuckyListAdapter extends BaseAdapter {

    /**
     * 2 received (gift code), 3 expired; the same codes as SGHongbaoListAdapter.
     */
    static final int STATUS_RECEIVED = 2;
    static final int STATUS_EXPIRED = 3;

    static final int TO_BE_COMPLETED= Color.parseColor("#66bb6a");
    static final int CAN_RECEIVE = Color.parseColor("#f4312d");
    static final int HAVE_EXPIRED_AND_ALREADY_RECEIVED = Color.parseColor("#bdbdbd");
    /**
     * Set each time a row is bound, to whether that row is the last item, so it reflects the most
     * recently bound row and not what is on screen. With 10 items, binding position 9 sets it
     * true, and binding position 3 afterwards sets it false again.
     */
    public boolean isScrollBottom = false;

    public SGHongbaoLuckyListAdapter(List<RedPackService.RedPack> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
    /**
     * Stored as given, not copied, and getCount and getItem read it live. An empty list yields no
     * rows, and a null list makes getCount throw.
     */
    private List<RedPackService.RedPack> items;

    final Context context;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RedPackService.RedPack getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes whenever the list order changes.
        return position;
    }


    // 0未完成 1已完成
    public static final int UN_FINISH_TASK = 0;
    /**
     * Only FINISHED_TASK is checked on click. An item with status 0 matches no branch, so its
     * button does nothing.
     */
    public static final int FINISHED_TASK = 1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         isScrollBottom = position == items.size() - 1;
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder kept in the tag lets
        // a recycled row skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(SGR.layout.sg_hongbao_home_lucky_hongbao_list_item, parent, false);
            holder = new ViewHolder();
            holder.tips = convertView.findViewById(SGR.id.sg_hongbao_lucky_tips);
            holder.button = convertView.findViewById(SGR.id.sg_hongbao_lucky_btn);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
         RedPackService.RedPack currentItem = getItem(position);
        holder.tips.setText(currentItem.getTips());

        // Read once when the row is bound and captured by the listener, so a later change to the
        // item's status only takes effect after the row is bound again.
        final int status = currentItem.getStatus();

        // A new listener is set on every bind, so a recycled row never keeps the action of the
        // item it showed before.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(status == FINISHED_TASK){
                    startScaleAnimation(v);
                    if(SGHongbaoController.getHandler()!= null) {
                        Message msg = SGHongbaoController.getHandler().obtainMessage();
                        msg.what = SGHongbaoController.RECEIVE_RED_PACK;
                        // The id is a string and is parsed here: for id "57", arg1 is 57. A
                        // non-numeric id makes parseInt throw inside the click handler.
                        msg.arg1 = Integer.parseInt(currentItem.getId());
                        // Calls handleMessage directly on the clicking thread instead of queuing
                        // the message with sendMessage.
                        SGHongbaoController.getHandler().handleMessage(msg);
                    }
                }else if(status == STATUS_RECEIVED){
                    SGLog.i("currentItem.getGift_code()"+currentItem.getGift_code());
                    // A null or empty gift code leaves nothing to copy, so only the
                    // already-received notice is shown.
                    if(!TextUtils.isEmpty(currentItem.getGift_code())) {
                        startScaleAnimation(v);
                        SGHongbao2Dialog.copyText(context, currentItem.getGift_code());
                        if(SGHongbao2Dialog.handler!= null) {
                            toastMsg(currentItem.getGift_code()+",礼包码已复制.");
                        }
                    }else {
                        toastMsg("您已领取该奖励");
                    }
                }else if(status == STATUS_EXPIRED){
                    toastMsg("红包已过期");
                }
            }
        });

        return convertView;
    }


    /**
     * Shrinks the view to 80% over 200 ms, then grows it back to full size over another 200 ms.
     * The second step clears the listener because a ViewPropertyAnimator keeps its listener for
     * later animations, and this end callback would otherwise run again and keep starting new
     * animations.
     */
    void startScaleAnimation(View v){
        float scale = 0.8F;
        v.animate().scaleX(scale).scaleY(scale).setDuration(200L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                v.animate().scaleX(1F).scaleY(1F).setDuration(200L).setListener(null).start();
            }
        }).start();
    }



    /**
     * Caches the two child views of an inflated row so binding does not look them up again.
     */
    class ViewHolder {
        public TextView tips;
        public View button;

    }
/**
 * Queues the text on the dialog's static handler, so that handler must exist before any click
 * reports a message.
 */
static void toastMsg(String msg){
    Message msgs = SGHongbao2Dialog.handler.obtainMessage();
    msgs.what = SGHongbao2Dialog.WHAT_SHOWTOAST;
    msgs.obj = msg;
    SGHongbao2Dialog.handler.sendMessage(msgs);
}
}
