/*
 * Shows a floating tip at the bottom of the list container counting unseen incoming messages, and
 * hides it when the tip is tapped or the first new message scrolls into view. show() builds the
 * tip on first use, adds to the running count, refreshes the text and posts a delayed runnable
 * that makes the tip visible. newCount is shared by show(), the click handler, the scroll listener
 * and hide(), and hide() resets it to zero.
 */
package com.qiyukf.nim.uikit.session.module.list;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qiyukf.nim.uikit.common.ui.listview.ListViewUtil;
import com.qiyukf.nim.uikit.common.ui.listview.MessageListView;
import com.qiyukf.unicorn.util.Handlers;
import com.zentavo.sdk.R;

/**
 * 消息列表展示新消息提示
 */
public class IncomingMsgPrompt {

    private View newMessageTipLayout;

    private TextView newMessageTipTextView;

    private int newCount = 0;

    private Handler handler;

    private View view;

    private MessageListView messageListView;

    private Context context;

    public IncomingMsgPrompt(Context context, View view, MessageListView messageListView) {
        this.context = context;
        this.view = view;
        this.messageListView = messageListView;
        handler = Handlers.newHandler(messageListView.getContext());
    }

    public void show(int count) {
        if (newMessageTipLayout == null) {
            // init() adds a new view to the container, so it must run once; a non-null tip layout
            // is the guard.
            init();
        }
        newCount += count;
        updateCount();
        // Cancelling the pending runnable before reposting collapses a burst of show() calls into
        // one appearance, 150 ms after the last call.
        removeHandlerCallback();
        handler.postDelayed(showNewMessageTipLayoutRunnable, 150);
    }

    private void init() {
        ViewGroup container = (ViewGroup) view.findViewById(R.id.message_activity_list_view_container);
        newMessageTipLayout = View.inflate(context, R.layout.ysf_new_message_tip_layout, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centres the tip horizontally and pins it to the bottom of the container.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        container.addView(newMessageTipLayout, params);

        newMessageTipTextView = (TextView) newMessageTipLayout.findViewById(
                R.id.new_message_tip_text_view);
        newMessageTipLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Targets the last message before the new ones: with 50 items and newCount 3, loc
                // is 46 and indices 47 to 49 are the new messages.
                int loc = messageListView.getCount() - newCount - 1;
                ListViewUtil.scrollToPosition(messageListView, loc, 0);
                hide();
            }
        });

        messageListView.addOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // With nothing pending there is no tip to hide.
                if (newCount == 0) {
                    return;
                }
                // getCount() - newCount is the index of the first new message; with 50 items,
                // newCount 3 (index 47), firstVisibleItem 40 and 8 visible rows, 48 <= 47 is false
                // but 47 <= 48 holds, so index 47 is on screen and the tip hides.
                if (messageListView.getCount() - newCount <= firstVisibleItem + visibleItemCount) {
                    hide();
                }
            }
        });
    }

    private void hide() {
        newCount = 0;
        newMessageTipLayout.setVisibility(View.GONE);
        // Also drops a pending show, so a scheduled runnable cannot make the tip reappear after it
        // was dismissed.
        removeHandlerCallback();
    }

    private void updateCount() {
        String text = context.getString(
                R.string.ysf_message_new_message_tips, newCount);
        newMessageTipTextView.setText(text);
    }

    private void removeHandlerCallback() {
        handler.removeCallbacks(showNewMessageTipLayoutRunnable);
    }

    /**
     * A single runnable instance is kept so that removeCallbacks can match the one posted by
     * show().
     */
    private Runnable showNewMessageTipLayoutRunnable = new Runnable() {

        @Override
        public void run() {
            newMessageTipLayout.setVisibility(View.VISIBLE);
        }
    };
}
