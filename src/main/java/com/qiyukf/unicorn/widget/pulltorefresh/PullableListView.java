package com.qiyukf.unicorn.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that PullToRefreshLayout may pull down past its top or up past its end.
 */
public class PullableListView extends ListView {

    /**
     * Both directions are allowed until setEnable says otherwise.
     */
    private boolean canPullDown = true;
    private boolean canPullUp = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnable(boolean canPullDown, boolean canPullUp) {
        this.canPullDown = canPullDown;
        this.canPullUp = canPullUp;
    }

    /**
     * Enabled and shown from its first row.
     */
    boolean canPullDown() {
        if (!canPullDown) {
            return false;
        }
        View first = getChildAt(0);
        // An empty list can always be pulled. Otherwise row 0 must be first on screen, with its
        // top not above the list's top edge.
        return getCount() == 0 || (getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0);
    }

    /**
     * Enabled and scrolled to its last row.
     */
    boolean canPullUp() {
        if (!canPullUp) {
            return false;
        }
        // With no children this asks for index -1, which yields null and is handled below.
        View last = getChildAt(getChildCount() - 1);
        // Otherwise the last adapter row must be on screen, with its bottom inside the list's
        // height.
        return getCount() == 0 || (getLastVisiblePosition() == getCount() - 1 && last != null
                && last.getBottom() <= getHeight());
    }
}
