/*
 * Serves a fixed list of ready-made Views as ViewPager pages, and each page's key object is the
 * View itself.
 */
package com.zentavo.mobile.dialog.hongbao.adpater;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 以现成的 View 列表作为 ViewPager 的各页
 */
public class SGPagerAdapter extends PagerAdapter {

    private final ArrayList<View> views;

    public SGPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // The page count is the list size, so the list must not be null.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity, since instantiateItem returns the page View itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A View can have only one parent, so it is detached first; otherwise addView would throw
        // IllegalStateException.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The View is only removed from the pager and stays in the list, ready to be added again
        // when the page comes back.
        container.removeView((View) object);
    }
}
