/*
 * Watches touches as they pass through dispatchTouchEvent and turns a long enough drag on the
 * PullableListView child into a load-more or refresh request for the listener. The loading flag
 * blocks new requests from the start of a load until the owner calls loadMoreFinish. The footer
 * that onFinishInflate appends shows the load's progress and outcome.
 */
package com.qiyukf.unicorn.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.zentavo.sdk.R;

/**
 * Holds a PullableListView and asks its listener for more rows when the user drags the list up
 * past its last row (or for a refresh when dragged down past its first), with a footer telling
 * how the load went.
 */
public class PullToRefreshLayout extends LinearLayout {

    /**
     * Results for loadMoreFinish.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    public static final int NO_MORE = 2;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener listener;
    private TextView footer;
    private float downY;
    /**
     * True from onLoadMore until loadMoreFinish; while it is true, no drag triggers anything,
     * refresh included.
     */
    private boolean loading;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        footer = new TextView(getContext());
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, ScreenUtils.dp2px(8), 0, ScreenUtils.dp2px(8));
        footer.setTextColor(getResources().getColor(R.color.ysf_grey_999999));
        // Added after the inflated children, so in this vertical layout it sits below the list,
        // hidden until a load starts.
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only the down position is kept; moves in between are ignored, so only where the
            // finger lifts counts.
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !loading && listener != null) {
            // Negative means the finger moved up. Example: down at 500 px and up at 380 px gives
            // -120; if 40dp comes to 120 px, -120 is not below -120, so nothing loads.
            float dragged = ev.getY() - downY;
            int threshold = ScreenUtils.dp2px(40);
            PullableListView list = pullable();
            if (list != null && dragged < -threshold && list.canPullUp()) {
                loading = true;
                if (footer != null) {
                    footer.setText(R.string.ysf_ptr_loading);
                    footer.setVisibility(VISIBLE);
                }
                listener.onLoadMore(this);
            } else if (list != null && dragged > threshold && list.canPullDown()) {
                // Refresh neither sets loading nor shows the footer.
                listener.onRefresh(this);
            }
        }
        // The event always reaches the children as well, so the list scrolls normally during the
        // drag.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Ends a load: SUCCEED hides the footer, FAIL and NO_MORE leave it saying so.
     */
    public void loadMoreFinish(int result) {
        loading = false;
        // footer is created only in onFinishInflate, so a layout built in code has none and only
        // the flag is reset.
        if (footer == null) {
            return;
        }
        if (result == SUCCEED) {
            footer.setVisibility(GONE);
        } else {
            // Any result other than SUCCEED and FAIL, not only NO_MORE, shows the completed text.
            footer.setText(result == FAIL ? R.string.ysf_ptr_load_failed : R.string.ysf_ptr_load_completed);
            footer.setVisibility(VISIBLE);
        }
    }

    private PullableListView pullable() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PullableListView) {
                return (PullableListView) child;
            }
        }
        // With no PullableListView child, no drag ever fires a request.
        return null;
    }
}
