/*
 * Lets several listeners follow the list's scrolling. The constructor installs one listener on the
 * list view, and it passes each callback to every listener added through `addOnScrollListener`, in
 * the order they were added.
 */
package com.qiyukf.nim.uikit.common.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's message list: several parts (new-message tip, history loading) listen to its
 * scrolling at once.
 */
public class MessageListView extends ListView {

    /**
     * Listeners in the order they were added; each one gets every callback.
     */
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();

    public MessageListView(Context context) {
        this(context, null);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installed once through super; this is the list's only listener, and it fans the events
        // out.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Iterates a copy, so a listener that adds another during a callback does not
                // break the loop; the new one is called from the next event on.
                for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * Duplicates are not checked, so adding the same listener twice calls it twice per event.
     */
    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }
}
