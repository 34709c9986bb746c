/*
 * Sets up the pager of action buttons and the row of page dots beneath it. init attaches an
 * ActionsPagerAdapter over the actions, then registers a page listener that rebuilds the dots each
 * time a page is selected, and draws them once for page 0 straight away. The page count used for
 * the dots is read once, at init.
 */
package com.qiyukf.nim.uikit.session.module.input;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.unicorn.api.customization.action.BaseAction;
import com.zentavo.sdk.R;

import java.util.List;

/**
 * 更多功能面板控件
 *
 */
public class ActionsPanel {


    public static void init(View view, List<BaseAction> baseActions) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        ViewGroup indicator = (ViewGroup) view.findViewById(R.id.actions_page_indicator);
        ActionsPagerAdapter pageAdapter = new ActionsPagerAdapter(viewPager, baseActions);
        viewPager.setAdapter(pageAdapter);
        //添加监听事件
        initPageListener(indicator, pageAdapter.getCount(), viewPager);
        pageAdapter.notifyDataSetChanged();
    }

    private static void initPageListener(final ViewGroup indicator, final int total, ViewPager viewPager) {
        // Only page selection matters; scrolling and scroll-state changes are ignored.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setIndicator(indicator, total, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // to init
        setIndicator(indicator, total, 0);
    }

    private static void setIndicator(ViewGroup indicator, int totalCount, int select) {
        // With zero or one page the dot row is just emptied, so a single page shows no indicator.
        if (totalCount <= 1) {
            indicator.removeAllViews();
        } else {
            indicator.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 2dp on each side, so neighbouring dots sit 4dp apart.
            int leftRight = ScreenUtils.dp2px(2);
            layoutParams.setMargins(leftRight, 0, leftRight, 0);
            // One dot per page, rebuilt from scratch on each call; for 3 pages with page 1
            // selected the dots read unselected, selected, unselected.
            for (int i = 0; i < totalCount; ++i) {
                ImageView bullet = new ImageView(indicator.getContext());
                bullet.setId(i);
                bullet.setBackgroundResource(select == i ? R.drawable.ysf_moon_page_selected
                        : R.drawable.ysf_moon_page_unselected);
                indicator.addView(bullet, layoutParams);
            }
        }
    }
}
