/*
 * Adapts a list of IMMessage and keeps per-message state keyed by uuid: which messages display a
 * timestamp, and a progress value. updateShowTimeItem marks a message as timed when it comes at
 * least five minutes after the previous timed one, and deleteItem keeps these marks consistent
 * through relocateShowTimeItemAfterDelete. lastShowTimeItem is the anchor that a later
 * non-fetchMore load continues from. onRefreshView hands each redrawn message to its per-type
 * handler and can mark it read. The two listener interfaces are stored here for view holders to
 * fetch through the getters.
 */
package com.qiyukf.nim.uikit.session.module.list;

import android.content.Context;
import android.view.View;

import com.qiyukf.nim.uikit.common.adapter.TAdapter;
import com.qiyukf.nim.uikit.common.adapter.TAdapterDelegate;
import com.qiyukf.nim.uikit.session.helper.SendImageHelper;
import com.qiyukf.nim.uikit.session.viewholder.MsgViewHolderFactory;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.session.IMMessageImpl;
import com.qiyukf.nimlib.session.MsgDBHelper;
import com.qiyukf.unicorn.api.RequestCallback;
import com.qiyukf.unicorn.api.customization.msg_list.UnicornMessageHandler;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.protocol.attach.bot.notification.AutoWorkSheetTemplate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息列表的数据适配器
 */
public class MsgAdapter extends TAdapter<IMMessage> {

    /**
     * Callbacks through which message view holders reach the session screen, fetched with
     * getEventListener().
     */
    public interface ViewHolderEventListener {

        // 重发按钮点击事件响应
        void onFailedBtnClick(IMMessage resendMessage);

        // viewholder内容长按事件
        boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item);

        // 滚动到底部
        void scrollToBottomIfNeed();

        // 发送消息
        void sendMessage(IMMessage message);

        void openWorkSheetDialog(AutoWorkSheetTemplate workSheet, IMMessage message, RequestCallback<String> callback);

        void shouldCollapseInputPanel();

        boolean isAllowSendMessage();

        void onPickImage(SendImageHelper.Callback sendImageCallbackBridge);

    }

    /**
     * Click actions for the request-again and leave-queue controls, fetched with
     * getViewHolderClickEventListener().
     */
    public interface ViewHolderClickEventListener {

        void reRequestEvent();

        void quitQueueEvent();

    }


    // 消息项事件响应处理
    private ViewHolderEventListener eventListener;

    private ViewHolderClickEventListener viewHolderClickEventListener;

    // 显示时间Cache
    private Set<String> timedItems;

    /**
     * Most recent message marked to show time; it anchors the next tail load and is repaired when
     * deleted.
     */
    private IMMessage lastShowTimeItem;

    // 消息进度缓存
    private Map<String, Float> progresses;

    public MsgAdapter(Context context, List<IMMessage> items, TAdapterDelegate delegate) {
        super(context, items, delegate);
        timedItems = new HashSet<>();
        progresses = new HashMap<>();
    }

    public void setEventListener(ViewHolderEventListener listener) {
        this.eventListener = listener;
    }

    public ViewHolderClickEventListener getViewHolderClickEventListener() {
        return viewHolderClickEventListener;
    }

    public void setViewHolderClickEventListener(ViewHolderClickEventListener viewHolderClickEventListener) {
        this.viewHolderClickEventListener = viewHolderClickEventListener;
    }

    public ViewHolderEventListener getEventListener() {
        return eventListener;
    }

    public void deleteItem(IMMessage message) {
        if (message == null) {
            return;
        }
        // Linear scan with isTheSame: for [A, B, C] deleting B stops at index 1; if no match the
        // index ends at getCount() and nothing is removed.
        int index = 0;
        Iterator<IMMessage> iterator = getItems().iterator();
        while (iterator.hasNext() && !iterator.next().isTheSame(message)) {
            index++;
        }
        if (index < getCount()) {
            // Removed before relocating, so the following message has shifted into index.
            getItems().remove(index);
            // 重新定位显示时间的消息
            relocateShowTimeItemAfterDelete(message, index);
            notifyDataSetChanged();
        }
    }

    public float getProgress(IMMessage message) {
        // A message with no stored progress reports 0.
        Float progress = progresses.get(message.getUuid());
        return progress == null ? 0 : progress;
    }

    public void putProgress(IMMessage message, float value) {
        progresses.put(message.getUuid(), value);
    }

    @Override
    protected void onRefreshView(int position) {
        super.onRefreshView(position);
        IMMessage message = getItem(position);
        UnicornMessageHandler unicornMessageHandler = MsgViewHolderFactory
                .getMsgHandlerByType(message);
        if (unicornMessageHandler != null) {
            // A read status means the message is passed to the handler as past; a new message the
            // handler returns true for is set to read and saved, so later refreshes pass it as
            // past.
            boolean isPast = message.getStatus() == MsgStatusEnum.read;
            boolean showNewMsgTips = unicornMessageHandler.onMessage(context, message, isPast);
            if (!isPast && showNewMsgTips) {
                message.setStatus(MsgStatusEnum.read);
                MsgDBHelper.updateMessage((IMMessageImpl) message);
            }
        }
    }

    public boolean needShowTime(IMMessage message) {
        return timedItems.contains(message.getUuid());
    }

    /**
     * 在消息加载时，判断消息时间是否需要显示
     *
     * @param messages    查询消息的结果，按时间从小到大排列。
     * @param fetchMore   true时不以上次显示时间的消息为锚点，false时以其为锚点。
     * @param isMergeItem true时记录最后一条显示时间的消息。
     */
    public void updateShowTimeItem(List<IMMessage> messages, boolean fetchMore, boolean isMergeItem) {
        // With fetchMore there is no anchor, so the first timeable message of the batch always
        // shows its time.
        IMMessage lastShowItem = fetchMore ? null : lastShowTimeItem;
        for (IMMessage message : messages) {
            // Each message that shows time becomes the anchor: with the anchor at minute 0 and
            // messages at minutes 3, 6 and 7, only minute 6 is marked.
            if (setShowTimeFlag(message, lastShowItem)) {
                lastShowItem = message;
            }
        }
        // The anchor is kept only when the caller asks, so loading older history does not move it.
        if (isMergeItem) {
            lastShowTimeItem = lastShowItem;
        }
    }

    /**
     * 根据消息的定制特性和相邻消息的时间差判断是否需要显示
     */
    private boolean setShowTimeFlag(IMMessage message, IMMessage anchor) {
        // Notifications never show time and never become the anchor.
        if (hideTimeAlways(message)) {
            setShowTime(message, false);
            return false;
        }
        long time = 0;
        if (anchor != null) {
            time = anchor.getTime();
        }

        // 5 * 60 * 1000 is 300000 ms; a gap of exactly five minutes still shows the time.
        if (anchor == null || message.getTime() - time >= 5 * 60 * 1000) {
            setShowTime(message, true);
            return true;
        } else {
            setShowTime(message, false);
            return false;
        }
    }

    private void setShowTime(IMMessage message, boolean showTime) {
        if (showTime == true) {
            timedItems.add(message.getUuid());
        } else {
            timedItems.remove(message.getUuid());
        }
    }

    private void relocateShowTimeItemAfterDelete(IMMessage message, int index) {
        // Nothing to repair unless the deleted message was displaying a time.
        if (needShowTime(message)) {
            setShowTime(message, false);

            if (getCount() > 0) {
                // The follower now sits at index; if the deleted message was last, the new last
                // item takes its place.
                IMMessage nextItem = index == getCount() ? getItem(index - 1) : getItem(index);
                // A notification cannot take over the label, so if the deleted message was the
                // anchor the newest message still showing time becomes the anchor, or null if
                // none.
                if (hideTimeAlways(nextItem)) {
                    setShowTime(nextItem, false);
                    if (lastShowTimeItem != null && lastShowTimeItem.isTheSame(message)) {
                        // 从尾部查找仍显示时间的消息
                        lastShowTimeItem = null;
                        for (int i = getCount() - 1; i >= 0; i--) {
                            IMMessage item = getItem(i);
                            if (needShowTime(item)) {
                                lastShowTimeItem = item;
                                return;
                            }
                        }
                    }
                    return;
                }
                // The neighbour inherits the deleted message's time label and, when needed, its
                // role as anchor.
                setShowTime(nextItem, true);
                if (lastShowTimeItem == null || lastShowTimeItem.isTheSame(message)) {
                    lastShowTimeItem = nextItem;
                }
            } else {
                // The list is empty, so no anchor remains.
                lastShowTimeItem = null;
            }
        }
    }

    /**
     * Only the notification message type is treated as never showing time.
     */
    private boolean hideTimeAlways(IMMessage message) {
        switch (message.getMsgType()) {
            case notification:
                return true;

            default:
                return false;
        }
    }
}
