/*
 * Drives ActionMenuPanel inside a Robolectric activity. The panel is built on a FrameLayout bar,
 * and its row of item views is read as the bar's first child. The tests then set menu lists and
 * click item views while a listener records each clicked MenuId. The first test checks that two
 * items show as two views, and that three items collapse to the first item plus a drop-down entry
 * whose popup lists the rest. The second checks that the left item can be dropped and then
 * restored across setRunUIMenuList calls.
 */
package com.qiyukf.unicorn.ui;

import static com.qiyukf.unicorn.ui.UiSdk.click;
import static com.qiyukf.unicorn.ui.UiSdk.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.qiyukf.unicorn.ui.menu.ActionMenuPanel;
import com.qiyukf.unicorn.ui.menu.MenuItem;
import com.qiyukf.unicorn.ui.menu.MenuItem.MenuId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The title bar's action menu: up to two items side by side, more folded behind a "more" icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionMenuPanelTest {

    @Test
    public void menuFoldsPastTwoItems() {
        // Each test makes its own UiSdk and calls stop() on it as its last step.
        UiSdk sdk = new UiSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout bar = new FrameLayout(activity);
        activity.setContentView(bar);
        ActionMenuPanel panel = new ActionMenuPanel(bar);
        // The listener fills this list in click order, so index n holds the nth click: 0 is CLOSE,
        // 1 is the drop-down entry and 2 is the popup's Help item.
        final List<MenuId> clicked = new ArrayList<>();
        panel.setOnMenuItemClickListener(new ActionMenuPanel.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem menuItem) {
                clicked.add(menuItem.getMenuId());
            }
        });
        // The row is read once, before any list is set, so the later count asserts rely on the
        // panel reusing this same row view across setMenuList calls.
        ViewGroup row = (ViewGroup) bar.getChildAt(0);

        panel.setMenuList(Arrays.asList(new MenuItem(MenuId.SWITCH_HUMAN), new MenuItem(MenuId.CLOSE)));
        assertEquals(2, row.getChildCount());
        // With only two items nothing folds, so child 1 is the second item, CLOSE.
        click(row.getChildAt(1));
        assertEquals(MenuId.CLOSE, clicked.get(0));

        panel.setMenuList(Arrays.asList(new MenuItem(MenuId.SWITCH_HUMAN),
                new MenuItem(MenuId.CUSTOM, null, true, "Shop"), new MenuItem(MenuId.ACTION_OPEN_LINK, null, true, "Help")));
        // the first item stays in the bar, the others go behind the "more" icon
        assertEquals(2, row.getChildCount());
        // Child 1 is now the drop-down icon, not the second item; clicking it reports DROP_DOWN to
        // the listener and opens the popup.
        click(row.getChildAt(1));
        assertEquals(MenuId.DROP_DOWN, clicked.get(1));
        // The popup is read from a private field by name, so renaming popupWindow in
        // ActionMenuPanel breaks this line.
        PopupWindow popup = ReflectionHelpers.getField(panel, "popupWindow");
        assertTrue(popup.isShowing());
        assertNotNull(findText(popup.getContentView(), "Shop"));

        // The click goes to the label's parent view rather than to the TextView; choosing the item
        // both reports its MenuId and dismisses the popup.
        click((View) findText(popup.getContentView(), "Help").getParent());
        assertEquals(MenuId.ACTION_OPEN_LINK, clicked.get(2));
        assertFalse(popup.isShowing());
        sdk.stop();
    }

    @Test
    public void leftItemShowsAgainAfterACallWithoutIt() {
        UiSdk sdk = new UiSdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout bar = new FrameLayout(activity);
        activity.setContentView(bar);
        ActionMenuPanel panel = new ActionMenuPanel(bar);
        ViewGroup row = (ViewGroup) bar.getChildAt(0);
        MenuItem left = new MenuItem(MenuId.SWITCH_HUMAN);
        List<MenuItem> right = Arrays.asList(new MenuItem(MenuId.CLOSE));

        // Left plus one right item gives two views, and passing null for left gives one. The third
        // call checks that passing left again adds its view back instead of keeping it hidden.
        panel.setRunUIMenuList(left, right);
        assertEquals(2, row.getChildCount());
        panel.setRunUIMenuList(null, right);
        assertEquals(1, row.getChildCount());
        panel.setRunUIMenuList(left, right);
        assertEquals(2, row.getChildCount());
        sdk.stop();
    }
}
