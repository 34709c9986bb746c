/*
 * Drives BottomLayoutHelper over the inflated bottom layout inside a Robolectric FragmentActivity.
 * After each switch it checks which panels are visible and whether the soft keyboard is up. setUp
 * builds the helper with ten actions and records three things in lists that the tests read by
 * index: emoticon picks, action-panel show and hide callbacks, and action taps. Each test starts
 * from a fresh layout, so the order of calls within a test sets the expected state. For example,
 * the emoticon panel is opened first so that opening the action panel can be seen to replace it.
 */
package com.qiyukf.nim.uikit.session.module.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.nim.uikit.session.emoji.EmoticonPickerView;
import com.qiyukf.nim.uikit.session.emoji.IEmoticonSelectedListener;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.unicorn.api.customization.action.BaseAction;
import com.zentavo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The input area switching between keyboard, emoticon panel, "more" actions and voice, as a chat
 * screen drives BottomLayoutHelper over ysf_message_activity_bottom_layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BottomLayoutHelperTest {

    private FragmentActivity activity;
    private LinearLayout root;
    private BottomLayoutHelper helper;
    /**
     * Keys passed to onEmojiSelected, in the order they were picked.
     */
    private final List<String> picked = new ArrayList<>();
    /**
     * Each value given to the hide-action callback: index 0 is the panel opening, index 1 its
     * closing when the editor returns.
     */
    private final List<Boolean> actionPanelShown = new ArrayList<>();
    /**
     * Titles of the actions whose onClick ran.
     */
    private final List<String> tapped = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdk.init(app, null);
        SDKCache.init(app, null);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment synchronously, so it is already added to the activity
        // when BottomLayoutHelper receives it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "chat").commitNow();
        // Inflated without a parent and then set as the content view, so findViewById on root
        // reaches every panel the helper toggles.
        root = (LinearLayout) View.inflate(activity, R.layout.ysf_message_activity_bottom_layout, null);
        activity.setContentView(root);
        List<BaseAction> actions = new ArrayList<>();
        // Ten actions at eight per grid page fill one page and put two on a second: 10 / 8 rounded
        // up gives the 2 pages asserted later.
        for (int i = 0; i < 10; i++) {
            actions.add(new Action("action " + i));
        }
        helper = new BottomLayoutHelper(fragment, root, new IEmoticonSelectedListener() {
            @Override
            public void onEmojiSelected(String key) {
                picked.add(key);
            }
        }, actions, Color.WHITE);
        helper.setHideActionListener(new BottomLayoutHelper.CallbackToHideAction() {
            @Override
            public void callback(boolean isShow) {
                actionPanelShown.add(isShow);
            }
        });
    }

    @Test
    public void emojiPanelOpensInPlaceOfTheKeyboardAndHandsOverTheTag() {
        // Opens the editor with the keyboard raised, so the emoticon toggle below has a keyboard
        // to take over from.
        helper.showEditor(true);
        assertTrue(keyboardShown());

        // Opening the emoticon panel shows both the picker and its container and lowers the
        // keyboard.
        helper.toggleEmojiLayout();
        EmoticonPickerView picker = root.findViewById(R.id.emoticon_picker_view);
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.nim_message_emoticon_container).getVisibility());
        assertFalse(keyboardShown());
        // Clicking grid position 0 reports the first emoticon key to the listener given in setUp.
        picker.performItemClick(null, 0, 0);
        assertEquals("[大笑]", picked.get(0));

        // A second toggle closes the panel and raises the keyboard again, so the call alternates
        // between the two states.
        helper.toggleEmojiLayout();
        assertEquals(View.GONE, picker.getVisibility());
        assertTrue(keyboardShown());
    }

    @Test
    public void actionPanelPagesTheActionsAndClosesForTheEditor() {
        helper.toggleEmojiLayout();
        helper.toggleActionPanelLayout();
        View actionsLayout = root.findViewById(R.id.actionsLayout);
        assertEquals(View.VISIBLE, actionsLayout.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.emoticon_picker_view).getVisibility());
        // The hide-action callback receives true when the action panel opens.
        assertEquals(Boolean.TRUE, actionPanelShown.get(0));

        // The pager and its indicator are filled through the main looper, so it is idled before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = root.findViewById(R.id.viewPager);
        // Ten actions give 2 pages and 2 indicator children, and the first page's grid holds
        // actions 0 to 7.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) root.findViewById(R.id.actions_page_indicator)).getChildCount());
        GridView firstPage = (GridView) pager.getChildAt(0);
        assertEquals(8, firstPage.getAdapter().getCount());
        // Item 3 of the first page is the fourth action, whose onClick records "action 3".
        firstPage.performItemClick(null, 3, 3);
        assertEquals("action 3", tapped.get(0));

        // Returning to the editor hides the action panel, sends false to the callback and raises
        // the keyboard.
        helper.showEditor(true);
        assertEquals(View.GONE, actionsLayout.getVisibility());
        assertEquals(Boolean.FALSE, actionPanelShown.get(1));
        assertTrue(keyboardShown());
    }

    @Test
    public void voiceInputNeedsTheRecordPermission() {
        // Without RECORD_AUDIO granted, the record view stays hidden.
        helper.showAudioRecordView();
        assertEquals(View.GONE, root.findViewById(R.id.audioRecord).getVisibility());

        // The permission is granted on the application's shadow, so the same call then shows the
        // record view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        helper.showAudioRecordView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.audioRecord).getVisibility());
        // In voice mode the editor-and-emoji area is hidden, and the text-message button is shown
        // so the user can switch back.
        assertEquals(View.GONE, root.findViewById(R.id.ysf_fl_edit_and_emoji_parent).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.buttonTextMessage).getVisibility());

        // showEditor(false) leaves voice mode and restores the editor area; the keyboard is not
        // checked here.
        helper.showEditor(false);
        assertEquals(View.GONE, root.findViewById(R.id.audioRecord).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ysf_fl_edit_and_emoji_parent).getVisibility());
    }

    private boolean keyboardShown() {
        // Reads soft-input visibility from Robolectric's shadow of the InputMethodManager rather
        // than from any view.
        return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    /**
     * A minimal action: only the title and colour are set, with zero or null for the rest, and a
     * click records the title.
     */
    private class Action extends BaseAction {
        Action(String title) {
            super(0, null, 0, title, Color.DKGRAY);
        }

        @Override
        public void onClick() {
            tapped.add(getTitle());
        }
    }
}
