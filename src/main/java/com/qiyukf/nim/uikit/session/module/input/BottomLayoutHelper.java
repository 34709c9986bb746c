/*
 * Controls the bottom of the chat screen, switching among the soft keyboard, the emoji picker, the
 * lazily inflated action panel and the audio record button, and keeps the panel height within
 * 200dp to 380dp. The static part caches and persists the keyboard height. The instance part
 * records in three flags which of keyboard, emoji picker and action panel was last shown, so
 * onConfigurationChanged can restore it. Showing one panel hides the others, and hiding a panel
 * can bring the keyboard back. setHideActionListener must be called before the action panel is
 * first shown, since that path calls the listener unconditionally.
 */
package com.qiyukf.nim.uikit.session.module.input;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.system.ScreenUtils;
import com.qiyukf.basesdk.utils.system.ToastUtil;
import com.qiyukf.nim.uikit.session.emoji.EmoticonPickerView;
import com.qiyukf.nim.uikit.session.emoji.IEmoticonSelectedListener;
import com.qiyukf.unicorn.api.customization.action.BaseAction;
import com.qiyukf.unicorn.cache.UnicornPreferences;
import com.qiyukf.unicorn.uicustom.UIConfigManager;
import com.qiyukf.unicorn.util.KeyboardUtils;
import com.qiyukf.unicorn.util.PermissionReq;
import com.zentavo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class BottomLayoutHelper {

    /**
     * 面板尺寸限制
     */
    private static final int maxBottomHeight = ScreenUtils.dp2px(380);
    /**
     * Both bounds are pixel values computed once, when the class loads.
     */
    private static final int minBottomHeight = ScreenUtils.dp2px(200);

    /**
     * In-memory copy of the saved keyboard height; 0 means it has not been read from preferences
     * yet.
     */
    private static int lastKeyboardHeight;

    /**
     * Clamps the stored keyboard height to 200dp..380dp. Example: a stored 150dp gives 200dp, and
     * a stored 500dp gives 380dp.
     */
    static int getValidBottomHeight() {
        int height = getKeyboardHeight();
        int capped = Math.min(maxBottomHeight, height);
        int clamped = Math.max(minBottomHeight, capped);
        NimLog.ui("getValidBottomHeight:" + clamped);
        return clamped;
    }

    // 软键盘高度
    private static int getKeyboardHeight() {
        if (lastKeyboardHeight == 0) {
            // minBottomHeight is passed as the default for this first read.
            lastKeyboardHeight = UnicornPreferences.getKeyboardHeight(minBottomHeight);
        }
        return lastKeyboardHeight;
    }

    static boolean setKeyboardHeight(int currentHeight) {
        // Clamps first, then writes only when the clamped value differs from the saved one and
        // returns true on a change; a measured 450dp becomes 380dp, and if 380dp is already saved
        // nothing is written, false is returned and the cache is left as it was.
        currentHeight = Math.min(currentHeight, maxBottomHeight);
        currentHeight = Math.max(currentHeight, minBottomHeight);

        int savedHeight = UnicornPreferences.getKeyboardHeight(minBottomHeight);
        if (savedHeight != currentHeight) {
            lastKeyboardHeight = currentHeight;
            UnicornPreferences.setKeyboardHeight(currentHeight);
            return true;
        }
        return false;
    }

    /**
     * emojiPage事实的像素height
     */
    public static int getEmotionPagerHeight() {
        // Subtracts 40dp from the cached height, so 300dp gives 260dp; it reads the cache
        // directly, so the result is -40dp until getKeyboardHeight or setKeyboardHeight has filled
        // it.
        return lastKeyboardHeight - ScreenUtils.dp2px(40);
    }

    private View messageInputLayout, actionPanelBottomLayout;
    private EditText messageEditText;
    private EmoticonPickerView emoticonPickerView;
    private MessageBottomContainer emoticonContainer;
    private Fragment fragment;
    private LinearLayout messageActivityBottomLayout;
    private int bgColor;
    private IEmoticonSelectedListener listener;
    private LinearLayout ysfFlEditAndEmojiParent;
    private List<BaseAction> actions = new ArrayList<>();
    private View textSwitchButton;
    private View audioSwitchButton;
    private TextView audioRecordBtn;
    private CallbackToHideAction callbackToHideAction;
    private boolean isEmojiShow = false;
    private boolean isKeyboardShow = false;
    private boolean isActionPanelShow = false;

    public BottomLayoutHelper(Fragment fragment, LinearLayout rootView, IEmoticonSelectedListener listener,
                              List<BaseAction> baseActions, int bgColor) {
        this.fragment = fragment;
        this.listener = listener;
        // With UI customisation on, the caller's own list is kept, so notifyActionListModify later
        // clears and refills that same list; otherwise the actions are copied, and a null list
        // leaves this one empty.
        if (UIConfigManager.getInstance().isOpenUICustom()) {
            this.actions = baseActions;
        } else if (baseActions != null) {
            this.actions.addAll(baseActions);
        }
        this.bgColor = bgColor;
        this.messageActivityBottomLayout = rootView;
        this.emoticonContainer = (MessageBottomContainer) rootView.findViewById(R.id.nim_message_emoticon_container);
        this.emoticonPickerView = (EmoticonPickerView) rootView.findViewById(R.id.emoticon_picker_view);
        this.messageInputLayout = rootView.findViewById(R.id.textMessageLayout);
        this.messageEditText = (EditText) rootView.findViewById(R.id.editTextMessage);
        this.ysfFlEditAndEmojiParent = (LinearLayout) rootView.findViewById(R.id.ysf_fl_edit_and_emoji_parent);
        this.audioSwitchButton = rootView.findViewById(R.id.buttonAudioMessage);
        this.textSwitchButton = rootView.findViewById(R.id.buttonTextMessage);
        this.audioRecordBtn = (TextView) rootView.findViewById(R.id.audioRecord);
    }

    public void toggleEmojiLayout() {
        if (emoticonPickerView == null || emoticonPickerView.getVisibility() == View.GONE) {
            showEmojiLayout();
        } else {
            hideEmojiLayout(true);
        }
    }

    /**
     * 对旋转屏幕的处理，按旋转前的状态重新显示或隐藏底部面板。
     */
    public void onConfigurationChanged() {

        // The emoji flag wins over the action panel; with neither shown, both are hidden and the
        // keyboard is reopened only if it was up before.
        if (isEmojiShow) {
            showEmojiLayout();
        } else if (isActionPanelShow) {
            showActionPanelLayout();
        } else {
            if (isKeyboardShow) {
                hideEmojiLayout(true);
                hideActionPanelLayout(true);
            } else {
                hideEmojiLayout(false);
                hideActionPanelLayout(false);
            }
        }
    }

    public void hideAll() {
        // Closes everything without reopening the keyboard.
        hideKeyboard();
        hideEmojiLayout(false);
        hideActionPanelLayout(false);
    }

    public void showAudioRecordView() {
        hideKeyboard();
        // The recording layout appears only after RECORD_AUDIO is granted; on denial a toast is
        // shown and the keyboard stays hidden.
        PermissionReq.with(fragment).permissions(Manifest.permission.RECORD_AUDIO).
                result(new PermissionReq.Result() {
                    @Override
                    public void onGranted() {
                        hideEmojiLayout(false);
                        hideActionPanelLayout(false);
                        showAudioLayout(true);
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.showToast(R.string.ysf_no_permission_send_audio);
                    }
                }).request();
    }


    public void showEditor(boolean needShowKeyboard) {
        showAudioLayout(false);
        // With needShowKeyboard true, each hide call on an existing panel and the final
        // showKeyboard all request the keyboard.
        hideEmojiLayout(needShowKeyboard);
        hideActionPanelLayout(needShowKeyboard);
        messageInputLayout.setVisibility(View.VISIBLE);
        if (needShowKeyboard) {
            showKeyboard();
        }
    }

    public void notifyActionListModify(List<BaseAction> list) {
        // Replaces the contents in place, then inflates the panel if it doesn't exist yet, or else
        // rebuilds its pager on the existing view.
        actions.clear();
        actions.addAll(list);
        if (actionPanelBottomLayout == null) {
            addActionPanelLayout();
        } else {
            ActionsPanel.init(actionPanelBottomLayout, actions);
        }
    }

    private void showKeyboard() {
        isKeyboardShow = true;
        KeyboardUtils.showKeyboard(messageEditText);
    }

    private void hideKeyboard() {
        isKeyboardShow = false;
        KeyboardUtils.hideKeyboard(messageEditText);
    }

    public void toggleActionPanelLayout() {
        if (actionPanelBottomLayout == null || actionPanelBottomLayout.getVisibility() == View.GONE) {
            showActionPanelLayout();
        } else {
            hideActionPanelLayout(true);
        }
    }

    public View getActionPanelLayout(){
        return actionPanelBottomLayout;
    }

    private void showActionPanelLayout() {
        isActionPanelShow = true;
        // The listener hears about the panel before it is inflated or made visible.
        callbackToHideAction.callback(true);
        if (actionPanelBottomLayout == null) {
            addActionPanelLayout();
        }
        // The emoji picker and keyboard are hidden without reopening the keyboard, so the panel
        // takes the space alone.
        hideEmojiLayout(false);
        hideKeyboard();
        actionPanelBottomLayout.setVisibility(View.VISIBLE);
    }

    private void hideActionPanelLayout(boolean needShowKeyboard) {
        if (actionPanelBottomLayout != null) {
            // callback(false) fires only for a panel that was showing, so repeated hides don't
            // notify twice; with no panel inflated nothing happens, not even the keyboard request.
            if (isActionPanelShow) {
                callbackToHideAction.callback(false);
            }
            isActionPanelShow = false;
            actionPanelBottomLayout.setVisibility(View.GONE);
            if (needShowKeyboard) {
                showKeyboard();
            }
        }
    }

    private void addActionPanelLayout() {
        // The layout is attached to the bottom container, then looked up by id to get the panel
        // view.
        View.inflate(fragment.getContext(), R.layout.ysf_message_activity_actions_layout, messageActivityBottomLayout);
        actionPanelBottomLayout = messageActivityBottomLayout.findViewById(R.id.actionsLayout);
        actionPanelBottomLayout.setBackgroundColor(bgColor);
        ActionsPanel.init(actionPanelBottomLayout, actions);
    }

    private void showEmojiLayout() {
        isEmojiShow = true;
        showAudioLayout(false);
        hideKeyboard();
        hideActionPanelLayout(false);
        messageEditText.requestFocus();
        emoticonPickerView.setVisibility(View.VISIBLE);
        emoticonContainer.setVisibility(View.VISIBLE);
        emoticonPickerView.show(listener);
    }

    private void hideEmojiLayout(boolean needShowKeyboard) {
        // Without a picker nothing happens, including the keyboard request.
        if (emoticonPickerView != null) {
            isEmojiShow = false;
            emoticonPickerView.setVisibility(View.GONE);
            emoticonContainer.setVisibility(View.GONE);
            if (needShowKeyboard) {
                showKeyboard();
            }
        }
    }

    private void showAudioLayout(boolean show) {
        // true shows the record button and the switch back to text, and hides the edit-and-emoji
        // row and the audio switch; false does the reverse.
        audioRecordBtn.setVisibility(show? View.VISIBLE : View.GONE);
        ysfFlEditAndEmojiParent.setVisibility(show ? View.GONE : View.VISIBLE);
        textSwitchButton.setVisibility(show? View.VISIBLE : View.GONE);
        audioSwitchButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void setHideActionListener(CallbackToHideAction callbackToHideAction) {
        this.callbackToHideAction = callbackToHideAction;
    }

    /**
     * Reports the action panel becoming visible (true) or hidden (false).
     */
    interface CallbackToHideAction {
        void callback(boolean isShow);
    }
}
