/*
 * Builds the title bar menu row inside a given container as a horizontal LinearLayout of item
 * views, with larger menus folded behind a "more" icon that opens a PopupWindow. setMenuList and
 * setRunUIMenuList compare the incoming items with the current ones, call init on each item to
 * resolve its icons, and rebuild the row through showNormalMenu or showFoldedMenu. Both of those
 * create their views with genMenuItem. Item clicks close the popup and go to the
 * OnMenuItemClickListener, while evaluation items are handed to the Evaluator, which then controls
 * their enabled state. Showing the popup dims the host Activity window, and dismissing it restores
 * full opacity.
 */
package com.qiyukf.unicorn.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.nim.uikit.ImageLoaderKit;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.ui.evaluate.Evaluator;
import com.qiyukf.unicorn.util.ListUtils;
import com.qiyukf.unicorn.util.ViewUtils;
import com.zentavo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制自定义菜单栏<p>
 */
public class ActionMenuPanel {

    /**
     * Null when the constructor was given a null container; both menu setters then return early.
     */
    private ViewGroup actionMenuContainer;

    /**
     * Taken from the container; setBackgroundAlpha dims the window only when this is an Activity.
     */
    private Context context;

    /**
     * 菜单项的水平容器
     */
    private LinearLayout innerContainer;

    /**
     * 折叠显示的弹出选项
     */
    private PopupWindow popupWindow;

    /**
     * 左侧菜单项
     */
    private MenuItem leftMenuItem;

    /**
     * 右侧菜单项
     */
    private List<MenuItem> menuItemList;

    /**
     * 会话评价状态
     */
    private Evaluator evaluator;

    /**
     * Only its titleBarStyle is read, to choose between light and dark icons.
     */
    private UICustomization customization;

    /**
     * Receives every item click, and also a DROP_DOWN item when the more icon is tapped.
     */
    private OnMenuItemClickListener onMenuItemClickListener;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem menuItem);
    }

    public void setUICustomization(UICustomization customization) {
        this.customization = customization;
    }

    public void setEvaluator(Evaluator evaluator) {
        this.evaluator = evaluator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener actionMenuItemClickListener) {
        this.onMenuItemClickListener = actionMenuItemClickListener;
    }

    /**
     * A null container leaves the panel without a view instead of throwing.
     */
    public ActionMenuPanel(ViewGroup actionMenuContainer) {
        if (actionMenuContainer == null) {
            return;
        }
        this.actionMenuContainer = actionMenuContainer;
        this.context = actionMenuContainer.getContext();
        initView();
    }

    /**
     * Replaces whatever the container held with one horizontal row padded 15 dp on each side.
     */
    private void initView() {
        innerContainer = new LinearLayout(this.context);
        innerContainer.setOrientation(LinearLayout.HORIZONTAL);
        innerContainer.setGravity(Gravity.CENTER_VERTICAL);
        innerContainer.setPadding(ScreenUtils.dp2px(15), 0, ScreenUtils.dp2px(15), 0);
        actionMenuContainer.removeAllViews();
        actionMenuContainer.addView(innerContainer);
    }

    /**
     * 设置右侧菜单列表
     *
     * @param menuList 菜单内容
     */
    public void setMenuList(List<MenuItem> menuList) {
        if (this.actionMenuContainer == null) {
            return;
        }
        // 菜单数据为空
        if (ListUtils.isEmpty(menuList)) {
            // An empty list hides the whole container instead of showing an empty row.
            this.actionMenuContainer.setVisibility(View.GONE);
            return;
        }
        this.actionMenuContainer.setVisibility(View.VISIBLE);
        // 菜单数据没有变化
        if (!isChanged(menuList)) {
            return;
        }

        this.menuItemList = menuList;

        // Closes any open popup before it is replaced by the rebuilt one.
        dismissPopupMenu();

        for (MenuItem item : menuItemList) {
            // init must run before the views are generated, because genMenuItem reads the icon ids
            // that init assigns.
            item.init();
        }

        this.innerContainer.removeAllViews();

        // With fewer than three items, all of them are shown inline. With four items, item 0 is
        // inline, then comes the more icon, and items 1 to 3 go into the popup.
        if (menuItemList.size() < 3) {
            // 少于三个菜单，排列显示
            showNormalMenu();
        } else {
            // 三个及以上菜单，采用折叠显示
            showFoldedMenu(2);
        }
    }

    /**
     * 设置左侧菜单项和右侧菜单列表
     */
    public void setRunUIMenuList(MenuItem leftMenuItem, List<MenuItem> rightMenuList) {
        if (actionMenuContainer == null) {
            return;
        }

        // 菜单数据为空
        if (ListUtils.isEmpty(rightMenuList) && leftMenuItem == null) {
            this.actionMenuContainer.setVisibility(View.GONE);
            return;
        }

        this.actionMenuContainer.setVisibility(View.VISIBLE);

        // 菜单数据没有变化
        if (!isChanged(rightMenuList) && (leftMenuItem != null && leftMenuItem.equals(this.leftMenuItem))) {
            return;
        }

        this.innerContainer.removeAllViews();

        this.leftMenuItem = leftMenuItem;
        if (leftMenuItem != null) {
            this.leftMenuItem.init();

            // The left item is added first with default layout params, so it gets no 10 dp margin.
            View leftMenuItemView = genMenuItem(this.leftMenuItem, false);
            this.innerContainer.addView(leftMenuItemView);
        }

        if (!ListUtils.isEmpty(rightMenuList)) {

            menuItemList = rightMenuList;

            for (MenuItem item : menuItemList) {
                item.init();
            }

            // Because the left item already holds the inline slot, showFoldedMenu(1) puts every
            // right item into the popup and none inline.
            if (menuItemList.size() < 2) {
                // 只有一个菜单，排列显示
                showNormalMenu();
            } else {
                // 多个菜单项情况采用折叠显示
                showFoldedMenu(1);
            }

        } else {

            // Reset to an empty list so the stored right items match what is shown.
            menuItemList = new ArrayList<>();
        }
    }

    /**
     * 平铺显示菜单控件
     */
    private void showNormalMenu() {
        for (int i = 0; i < menuItemList.size(); i++) {
            MenuItem menuItem = menuItemList.get(i);
            View menuItemView = genMenuItem(menuItem, false);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Each inline item gets a 10 dp gap on its left.
            layoutParams.leftMargin = ScreenUtils.dp2px(10);

            menuItemView.setLayoutParams(layoutParams);
            innerContainer.addView(menuItemView);
        }
    }

    /**
     * 折叠显示菜单项，startIndex大于1时第一个菜单项单独显示
     */
    private void showFoldedMenu(int startIndex) {
        // Only a startIndex above 1 puts item 0 inline; with 1, every item goes into the popup.
        if (startIndex > 1) {
            View firstItemView = genMenuItem(menuItemList.get(0), false);
            this.innerContainer.addView(firstItemView);
        }

        ImageView ivFolded = new ImageView(this.context);
        ivFolded.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The dark style uses the light icon and any other style uses the dark one, the same
        // pairing that genMenuItem uses.
        ivFolded.setImageResource(isDarkStyle() ? R.drawable.ysf_ic_menu_more_light : R.drawable.ysf_ic_menu_more_dark);
        ivFolded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is built by initPopupMenu at the end of this method, so it exists
                // before any tap. It drops below the row, shifted 30 dp left and 10 dp down, and
                // the window stays at half opacity until the popup is dismissed.
                if (popupWindow != null) {
                    popupWindow.showAsDropDown(innerContainer, -ScreenUtils.dp2px(30), ScreenUtils.dp2px(10));
                    setBackgroundAlpha(0.5f);
                }
                if (onMenuItemClickListener != null) {
                    // The listener also hears taps on the more icon, as a newly created DROP_DOWN
                    // item.
                    onMenuItemClickListener.onMenuItemClick(new MenuItem(MenuItem.MenuId.DROP_DOWN));
                }
            }
        });
        // The more icon is a square of the title bar icon size.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.ysf_title_bar_icon_size),
                        (int) context.getResources().getDimension(R.dimen.ysf_title_bar_icon_size));
        layoutParams.leftMargin = ScreenUtils.dp2px(10);
        this.innerContainer.addView(ivFolded, layoutParams);

        // Each fold builds a new popup, which replaces the previous PopupWindow.
        initPopupMenu(menuItemList, startIndex);
    }

    /**
     * 初始化显示折叠的PopupWindow
     *
     * @param startIndex 大于1时第一个菜单项不放入弹出菜单
     */
    private void initPopupMenu(List<MenuItem> menuItemList, int startIndex) {

        LinearLayout popupMenu = new LinearLayout(this.context);
        popupMenu.setOrientation(LinearLayout.VERTICAL);
        popupMenu.setBackgroundResource(R.drawable.ysf_menu_panel_background);

        // Both branches put a 0.5 dp divider before every popup entry except the first. When
        // startIndex is above 1, item 0 is skipped because it is already shown inline.
        if (startIndex > 1) {
            for (int i = 1; i < menuItemList.size(); ++i) {
                MenuItem menuItem = menuItemList.get(i);

                if (i > 1) {
                    // 加个分割线
                    View divider = LayoutInflater.from(this.context).inflate(R.layout.ysf_include_divider, popupMenu, false);
                    popupMenu.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(0.5f));
                }
                View menuItemView = genMenuItem(menuItem, true);
                popupMenu.addView(menuItemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } else {
            for (int i = 0; i < menuItemList.size(); ++i) {
                MenuItem menuItem = menuItemList.get(i);

                if (i > 0) {
                    // 加个分割线
                    View divider = LayoutInflater.from(this.context).inflate(R.layout.ysf_include_divider, popupMenu, false);
                    popupMenu.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(0.5f));
                }
                View menuItemView = genMenuItem(menuItem, true);
                popupMenu.addView(menuItemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }

        // The popup is 140 dp wide and as tall as its content. Its transparent background lets the
        // panel drawable of the content show, and it is focusable but not outside-touchable.
        popupWindow = new PopupWindow(this.context);
        popupWindow.setWidth(ScreenUtils.dp2px(140));
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupMenu);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs however the popup is dismissed and restores full window opacity.
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * 生成具体的菜单项
     *
     * @param menuItem
     * @param isPopup
     * @return
     */
    private View genMenuItem(final MenuItem menuItem, boolean isPopup) {

        // Popup entries use the folded layout with a title, while inline entries show only the
        // icon.
        int layoutId = isPopup ? R.layout.ysf_service_action_menu_item_folded : R.layout.ysf_service_action_menu_item;
        View view = LayoutInflater.from(this.context).inflate(layoutId, null);
        ImageView icon = (ImageView) view.findViewById(R.id.ysf_action_menu_icon);
        if (isPopup) {
            TextView title = (TextView) view.findViewById(R.id.ysf_action_menu_title);
            title.setText(menuItem.getTitle());
            if (TextUtils.isEmpty(menuItem.getIconUrl())) {
                // Popup entries always use the dark local icon, whatever the title bar style.
                icon.setImageResource(menuItem.getDarkIconId());
            }

            setTitleTextColor(title, R.color.ysf_title_bar_text_color_dark_selector);

            title.setEllipsize(TextUtils.TruncateAt.END);

        } else {
            if (TextUtils.isEmpty(menuItem.getIconUrl())) {
                if (isDarkStyle()) {
                    icon.setImageResource(menuItem.getLightIconId());
                } else {
                    icon.setImageResource(menuItem.getDarkIconId());
                }
            }
        }

        // A non-empty icon URL overrides any local icon and is loaded at the title bar icon size.
        if (!TextUtils.isEmpty(menuItem.getIconUrl())) {
            int iconSize = (int) context.getResources().getDimension(R.dimen.ysf_title_bar_icon_size);
            ImageLoaderKit.displayImage(menuItem.getIconUrl(), icon, iconSize,iconSize);
        }

        ViewUtils.setEnabled(view,menuItem.isEnable());

        // The evaluation entry starts disabled whatever its own enable flag says. The Evaluator
        // enables it later according to its state, and finds the icon through the same
        // ysf_action_menu_icon id.
        if (menuItem.getMenuId() == MenuItem.MenuId.EVALUATE) {
            // 满意度评价入口默认不可用
            ViewUtils.setEnabled(view, false);
            if (evaluator != null){

                // 由Evaluator根据评价状态来管理满意度图标的enable属性
                evaluator.addEvaluateView(view,menuItem.getEvaluatorDoneUrl());

            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the listener runs, so a click on a popup entry also
                // hides the popup.
                dismissPopupMenu();

                if (onMenuItemClickListener != null) {

                    onMenuItemClickListener.onMenuItemClick(menuItem);
                }
            }
        });

        return view;
    }

    /**
     * 设置标题颜色，未配置标题栏文字颜色时使用darkColor的ColorStateList
     */
    private void setTitleTextColor(TextView textView, int darkColor) {
        // A non-zero configured right text colour takes priority; otherwise the colour state list
        // from the given resource is used.
        if (UnicornImpl.getOptions().titleBarConfig != null && UnicornImpl.getOptions().titleBarConfig.titleBarRightTextColor != 0) {
            textView.setTextColor(UnicornImpl.getOptions().titleBarConfig.titleBarRightTextColor);
        } else {
            textView.setTextColor(context.getResources().getColorStateList(darkColor));
        }

    }

    /**
     * 判断菜单数据是否发生了变化
     *
     * @param rightMenuList
     * @return
     */
    private boolean isChanged(List<MenuItem> rightMenuList) {
        // A null current or new list counts as changed, and so does any difference in size.
        // Otherwise the items are compared pairwise, in order, with MenuItem.equals.
        if (menuItemList == null || rightMenuList == null || menuItemList.size() != rightMenuList.size()) {
            return true;
        } else {
            for (int i = 0; i < menuItemList.size(); ++i) {
                if (!menuItemList.get(i).equals(rightMenuList.get(i))) {
                    return true;
                }
            }

            return false;
        }
    }

    private void dismissPopupMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void setBackgroundAlpha(float bgAlpha) {
        // Dimming needs an Activity window; with any other context the call does nothing.
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = bgAlpha;
            window.setAttributes(lp);
        }
    }

    private boolean isDarkStyle() {
        // A style value of 1 is treated as the dark title bar.
        return customization != null && customization.titleBarStyle == 1;
    }
}
