/*
 * Splits the action list into pages of eight. Each page is a four-column grid showing its slice. A
 * tap maps the cell index back to the action in the full list and calls its `onClick`. Pages are
 * views added to the pager's container and removed when the pager drops them.
 */
package com.qiyukf.nim.uikit.session.module.input;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qiyukf.unicorn.api.customization.action.BaseAction;

import java.util.List;

/**
 * Pages of the "more" panel: eight actions a page in four columns; a tap runs the action.
 */
public class ActionsPagerAdapter extends PagerAdapter {

    /**
     * Fills two rows of four columns.
     */
    private static final int ACTIONS_PER_PAGE = 8;

    private final ViewPager viewPager;

    private final List<BaseAction> actions;

    public ActionsPagerAdapter(ViewPager viewPager, List<BaseAction> actions) {
        this.viewPager = viewPager;
        this.actions = actions;
    }

    @Override
    public int getCount() {
        // Rounds up: 9 actions give 2 pages, 8 give 1, and none give 0.
        return (actions.size() + ACTIONS_PER_PAGE - 1) / ACTIONS_PER_PAGE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Page 1 of 9 actions covers indices 8 up to 9, just the ninth action.
        final int start = position * ACTIONS_PER_PAGE;
        int end = Math.min(start + ACTIONS_PER_PAGE, actions.size());
        GridView page = new GridView(viewPager.getContext());
        page.setNumColumns(4);
        // The grid shows a sublist view of the actions, not a copy.
        page.setAdapter(new ActionsGridviewAdapter(viewPager.getContext(), actions.subList(start, end)));
        page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The cell index counts within the page, so the page's start is added back: cell 0
                // on page 1 is action 8.
                actions.get(start + index).onClick();
            }
        });
        // The grid itself is the page's key object, which `isViewFromObject` compares against.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are built again when the actions change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
