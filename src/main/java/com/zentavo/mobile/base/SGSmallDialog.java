/*
 * Base for the SDK's small dialogs. onCreate removes the title bar, takes the subclass's view from
 * bindLayout, sets it as content, and fixes the window at 320dp wide with wrapped height. It then
 * calls initView and update, in that order, on that same view. Callers can resize the window to a
 * share of the screen with onStart(widthRatio, heightRatio), and can opt in to outside-touch
 * handling with setOnOutSideListener. The base onClick only dismisses for the title-bar left
 * button, so a subclass that overrides onClick takes over that case as well.
 */
package com.zentavo.mobile.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.zentavo.mobile.dialog.personal.PersonalCenterDialog;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.Util;

/**
 * SDK 小窗口对话框的基类：子类在 bindLayout 中给出布局，在 initView / update 中绑定控件
 */
public abstract class SGSmallDialog extends Dialog implements View.OnClickListener {

    private final Activity mActivity;

    /**
     * Uses the sg_LoginDialog style and keeps the Activity for dp conversion, keyboard hiding and
     * the subclasses' toasts.
     */
    public SGSmallDialog(Activity activity) {
        super(activity, SGR.style.sg_LoginDialog);
        mActivity = activity;
    }

    protected abstract View bindLayout(LayoutInflater inflater, Bundle savedInstanceState);

    protected abstract void initView(View view);

    protected abstract void update(View view);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because the framework rejects window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = bindLayout(getLayoutInflater(), savedInstanceState);
        setContentView(view);
        // setContentView drops the layout's own width; a small dialog is 320dp wide unless onStart sizes it
        getWindow().setLayout(ImageUtils.dip2px(mActivity, 320), WindowManager.LayoutParams.WRAP_CONTENT);
        // initView runs before update, so update can rely on the views that initView looked up.
        initView(view);
        update(view);
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 标题栏的返回按钮关闭对话框，其余点击由子类处理
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == SGR.id.sg_dialog_title_bar_button_left) {
            dismiss();
        }
    }

    /**
     * 按屏幕宽高的比例设置窗口大小
     */
    public SGSmallDialog onStart(double widthRatio, double heightRatio) {
        // An overload called by callers, not the no-argument lifecycle onStart, which never calls
        // it; it also runs Dialog.onStart and returns this for chaining. Example: on a 1080x1920
        // screen, onStart(0.8, 0.5) sets the window to 864 x 960 px, and the int casts truncate
        // any fraction.
        super.onStart();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (dm.widthPixels * widthRatio);
        lp.height = (int) (dm.heightPixels * heightRatio);
        window.setAttributes(lp);
        return this;
    }

    /**
     * 点击窗口外部时调用 onTouchOutside
     */
    public void setOnOutSideListener() {
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is examined; returning true consumes it, and every other event
                // falls through to default handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN && isOutside(getContext(), event)) {
                    onTouchOutside();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Event coordinates are relative to the decor view, so touches left of or above it are
     * negative; the scaled window touch slop widens each edge. Example: slop 16 and width 900 make
     * x=910 inside and x=917 outside.
     */
    private boolean isOutside(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    /**
     * 键盘打开时先收起键盘，否则关闭对话框
     */
    public void onTouchOutside() {
        // If the soft keyboard is up for the focused view, the first outside tap only hides it,
        // and a later tap dismisses.
        if (PersonalCenterDialog.isSHowKeyboard(getContext(), getCurrentFocus())) {
            Util.hideSoftInputForDialogFragment(this, mActivity);
        } else {
            dismiss();
        }
    }
}
