/*
 * Wraps one tab's container and its title TextView so the tab can be drawn as selected or
 * unselected and can report clicks. The title is the first TextView found by a depth-first walk of
 * the container. focus and blurs switch the container's selected flag together with the title's
 * colour and weight. A click on the container passes this tab to SGHongbaoTabsEvent.onTabClick
 * with true.
 */
package com.zentavo.mobile.dialog.hongbao;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 首页的一个 TAB：容器里的第一个 TextView 是标题，选中时标题变红加粗
 */
public class SGHongbaoTab {
    private static final int FOCUS_COLOR = Color.parseColor("#f4312d");
    private static final int BLUR_COLOR = Color.parseColor("#666666");

    private final String name;
    private final ViewGroup container;
    private final TextView titleView;

    public SGHongbaoTab(String name, ViewGroup container) {
        this.name = name;
        this.container = container;
        // The container must hold a TextView somewhere below it, because blurs uses the title on
        // the very next line.
        this.titleView = findTitle(container);
        // A new tab always starts in the unselected look.
        blurs();
    }

    /**
     * Pre-order depth-first search, so a TextView nested in an earlier child group wins over a
     * TextView that is a later direct child; for children [LinearLayout{TextView A}, TextView B]
     * it returns A, and with no TextView anywhere it returns null.
     */
    private static TextView findTitle(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = findTitle((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public String getName() {
        return name;
    }

    public void focus() {
        container.setSelected(true);
        titleView.setTextColor(FOCUS_COLOR);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void blurs() {
        container.setSelected(false);
        titleView.setTextColor(BLUR_COLOR);
        titleView.setTypeface(Typeface.DEFAULT);
    }

    public void setOnTabClickListener(final SGHongbaoTabsEvent tabsEvent) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabsEvent.onTabClick(SGHongbaoTab.this, true);
            }
        });
    }
}
