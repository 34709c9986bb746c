/*
 * Provides a chat list set up the way a chat screen sets one up, so that message rows can be drawn
 * and clicked in tests. Constructing it first runs the UiSdk constructor, which starts the SDK and
 * picks a new exchange. It then builds a Robolectric Activity and a MsgAdapter over `items`. The
 * adapter's delegate picks each row's holder class from the message at that position. The
 * listeners record the messages rows hand over for sending, and count re-request and quit-queue
 * clicks.
 */
package com.qiyukf.unicorn.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qiyukf.nim.uikit.common.adapter.TAdapterDelegate;
import com.qiyukf.nim.uikit.common.adapter.TViewHolder;
import com.qiyukf.nim.uikit.session.helper.SendImageHelper;
import com.qiyukf.nim.uikit.session.module.list.MsgAdapter;
import com.qiyukf.nim.uikit.session.viewholder.MsgViewHolderFactory;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.nimlib.session.IMMessageImpl;
import com.qiyukf.unicorn.api.RequestCallback;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.protocol.attach.bot.notification.AutoWorkSheetTemplate;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat list as a chat screen holds one: stored messages in a MsgAdapter whose delegate asks
 * MsgViewHolderFactory for each row's holder, in an Activity, with listeners that record what the
 * rows hand to the screen.
 */
class RowHarness extends UiSdk {

    final Activity activity;
    /**
     * The delegate reads holder classes straight from this list by position, so every position
     * passed to row must lie inside it.
     */
    final List<IMMessage> items = new ArrayList<>();
    final MsgAdapter adapter;
    /**
     * Collects, in order, each message a row passes to sendMessage.
     */
    final List<IMMessage> sent = new ArrayList<>();
    /**
     * Incremented once per quit-queue click event; reRequest counts re-request events the same
     * way.
     */
    int quitQueue;
    int reRequest;
    private final ViewGroup parent;

    RowHarness() {
        // setup() drives the Activity through its start-up lifecycle, so rows have a live Context
        // to inflate against.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        adapter = new MsgAdapter(activity, items, new TAdapterDelegate() {
            @Override
            public int getViewTypeCount() {
                return MsgViewHolderFactory.getViewTypeCount();
            }

            @Override
            public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
                // Chooses the holder from the message itself, so a message's type and attachment
                // decide which row class draws it.
                return MsgViewHolderFactory.getViewHolderByType(items.get(position));
            }
        });
        adapter.setEventListener(new MsgAdapter.ViewHolderEventListener() {
            @Override
            public void onFailedBtnClick(IMMessage resendMessage) {
            }

            @Override
            public boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
                // Returns false, so a long click on a row is not consumed.
                return false;
            }

            @Override
            public void scrollToBottomIfNeed() {
            }

            @Override
            public void sendMessage(IMMessage message) {
                sent.add(message);
            }

            @Override
            public void openWorkSheetDialog(AutoWorkSheetTemplate workSheet, IMMessage message, RequestCallback<String> callback) {
            }

            @Override
            public void shouldCollapseInputPanel() {
            }

            @Override
            public boolean isAllowSendMessage() {
                // Always answers true, so any row that checks this may go on to send.
                return true;
            }

            @Override
            public void onPickImage(SendImageHelper.Callback sendImageCallbackBridge) {
            }
        });
        adapter.setViewHolderClickEventListener(new MsgAdapter.ViewHolderClickEventListener() {
            @Override
            public void reRequestEvent() {
                reRequest++;
            }

            @Override
            public void quitQueueEvent() {
                quitQueue++;
            }
        });
    }

    /**
     * A received custom message of the exchange, carrying the attachment written as JSON (single
     * quotes allowed).
     */
    static IMMessageImpl received(String attachJson) {
        IMMessageImpl message = new IMMessageImpl();
        // The nanoTime suffix keeps the uuids of messages made in one run apart.
        message.setUuid("m" + System.nanoTime());
        // `exchange` is static and is set by the UiSdk constructor, so call this only after a
        // harness exists; before that it holds null or an earlier test's value.
        message.setSessionId(exchange);
        message.setSessionType(SessionTypeEnum.Ysf);
        message.setMsgType(MsgTypeEnum.custom.getValue());
        message.setDirect(MsgDirectionEnum.In);
        message.setStatus(MsgStatusEnum.success);
        message.setTime(System.currentTimeMillis());
        // Every single quote becomes a double quote, for example {'cmd':1} becomes {"cmd":1}, so a
        // value cannot contain an apostrophe.
        message.setAttachStr(attachJson.replace('\'', '"'));
        return message;
    }

    /**
     * Adds the message at the end of the list and draws its row.
     */
    View add(IMMessage message) {
        items.add(message);
        // After the append the new message sits last; the first message added is drawn at position
        // 0.
        return row(items.size() - 1);
    }

    /**
     * Draws the row at position afresh, as after the list was refreshed.
     */
    View row(int position) {
        // Passing a null convertView makes the adapter build a new row rather than recycle one.
        return adapter.getView(position, null, parent);
    }

}
