/*
 * Describes one title bar menu entry: its kind, an optional remote icon URL, a title, extra data
 * and an enabled flag. init resolves the local dark and light icon resources from the kind and the
 * global title bar config, and it must run before the icon ids are read; ActionMenuPanel calls it
 * before building views. equals compares only the kind and the enabled flag, and the panel uses
 * this comparison to decide whether a menu must be rebuilt.
 */
package com.qiyukf.unicorn.ui.menu;

import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.api.customization.title_bar.TitleBarConfig;
import com.zentavo.sdk.R;

public class MenuItem {

    public enum MenuId {
        /**
         * 折叠的菜单
         */
        DROP_DOWN,

        /**
         * 店铺入口
         */
        SHOP_ENTRANCE,

        /**
         * 转人工
         */
        SWITCH_HUMAN,

        /**
         * 会话评价
         */
        EVALUATE,

        /**
         * 离开
         */
        CLOSE,

        /**
         * 自定义menu
         */
        CUSTOM,

        /**
         * 自定义跳转链接
         */
        ACTION_OPEN_LINK,

    }

    /**
     * Chooses the icons in init and, for EVALUATE, triggers the evaluator handling in
     * ActionMenuPanel.
     */
    private MenuId menuId;

    /**
     * 网络图标地址，如果该地址有效，优先级大于本地图标
     */
    private String iconUrl;

    /**
     * 文本内容，仅在折叠菜单中显示
     */
    private String title;

    /**
     * 深色图标的资源id，仅供自持菜单默认icon
     */
    private int darkIconId;

    /**
     * 浅色图标的资源id，仅供自持菜单默认icon
     */
    private int lightIconId;

    /**
     * No constructor sets this; only setEvaluatorDoneUrl does. The Evaluator shows this image once
     * evaluation is complete.
     */
    private String evaluatorDoneUrl;

    /**
     * The initial true is overwritten by every constructor.
     */
    private boolean enable = true;
    private String menuData;

    /**
     * @param menuId
     * @param enable
     */
    public MenuItem(MenuId menuId, boolean enable) {
        // Chains through the four-argument constructor with no icon URL or title; menuData ends up
        // null on every path except the five-argument constructor.
        this(menuId, null, enable, null);
    }

    /**
     * 不带menuData的菜单项
     */
    public MenuItem(MenuId menuId, String iconUrl, boolean enable, String title) {
        this(menuId, iconUrl, enable, null, title);
    }

    /**
     * @param menuId
     * @param iconUrl
     * @param enable
     * @param menuData
     * @param title
     */
    public MenuItem(MenuId menuId, String iconUrl, boolean enable, String menuData, String title) {
        this.menuId = menuId;
        this.iconUrl = iconUrl;
        this.enable = enable;
        this.menuData = menuData;
        this.title = title;
    }

    /**
     * Same as the two-argument form with enable set to true.
     */
    public MenuItem(MenuId menuId) {
        this(menuId, null, true, null);
    }

    public void init() {

        // The config is read on each call, so a config change takes effect at the next init.
        // DROP_DOWN, CUSTOM and ACTION_OPEN_LINK match no case, so their icon ids stay 0 and only
        // iconUrl can give them an icon.
        final TitleBarConfig titleBarConfig = UnicornImpl.getOptions().titleBarConfig;

        /**
         * 判定具体的menuId的切换状态图标
         */
        switch (menuId) {

                /**
                 *   店铺的图标，只有一种
                 */
            case SHOP_ENTRANCE:
                // The shop entrance ignores the config and always uses the bundled pair.
                darkIconId = R.drawable.ysf_default_shop_logo_dark1;
                lightIconId = R.drawable.ysf_default_shop_logo_light;
                break;

            case SWITCH_HUMAN:
                // A non-zero resource from the config replaces both the dark and the light icon;
                // otherwise the bundled pair is used. EVALUATE and CLOSE follow the same pattern.
                if (titleBarConfig != null && titleBarConfig.titleBarRightHumanBtnBack != 0) {
                    darkIconId = titleBarConfig.titleBarRightHumanBtnBack;
                    lightIconId = titleBarConfig.titleBarRightHumanBtnBack;
                } else {
                    darkIconId = R.drawable.ysf_human_service_dark1;
                    lightIconId = R.drawable.ysf_human_service_light;
                }

                break;

            case EVALUATE:
                if (titleBarConfig != null && titleBarConfig.titleBarRightEvaluatorBtnBack != 0) {
                    darkIconId = titleBarConfig.titleBarRightEvaluatorBtnBack;
                    lightIconId = titleBarConfig.titleBarRightEvaluatorBtnBack;
                } else {
                    darkIconId = R.drawable.ysf_evaluation_star_level_list_dark;
                    lightIconId = R.drawable.ysf_evaluation_star_level_list_light;
                }

                break;

            case CLOSE:
                if (titleBarConfig != null && titleBarConfig.titleBarRightQuitBtnBack != 0) {
                    darkIconId = titleBarConfig.titleBarRightQuitBtnBack;
                    lightIconId = titleBarConfig.titleBarRightQuitBtnBack;
                } else {
                    darkIconId = R.drawable.ysf_ic_menu_close_dark_selector;
                    lightIconId = R.drawable.ysf_ic_menu_close_light_selector;
                }

                break;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof MenuItem) {
            // Only menuId and enable are compared; iconUrl, title, menuData and evaluatorDoneUrl
            // are ignored, so items that differ only in those fields are equal.
            return this.menuId == ((MenuItem) obj).menuId && this.enable == ((MenuItem) obj).enable;
        } else {
            return false;
        }
    }

    public MenuId getMenuId() {
        return this.menuId;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public int getDarkIconId() {
        return this.darkIconId;
    }

    public int getLightIconId() {
        return this.lightIconId;
    }

    public boolean isEnable() {
        return this.enable;
    }

    public String getMenuData() {
        return this.menuData;
    }

    public String getTitle() {
        return this.title;
    }

    public String getEvaluatorDoneUrl() {
        return this.evaluatorDoneUrl;
    }

    public void setEvaluatorDoneUrl(String evaluatorDoneUrl) {
        this.evaluatorDoneUrl = evaluatorDoneUrl;
    }
}
