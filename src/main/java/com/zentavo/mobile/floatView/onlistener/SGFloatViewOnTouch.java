/*
 * Singleton touch listener for a floating button shown in a PopupWindow. setSGFloatViewOnTouch
 * must bind the activity, handler, popup and bounds first; with no popup onTouch declines events,
 * and with no handler messages are logged and dropped. A press expands the button, a move past the
 * touch slop drags it within the bounds, and a release after a drag animates it to the nearer side
 * and tucks it; a release without a drag counts as a tap. An idle timer on the main looper snaps
 * it back to an edge after three seconds. Results go to the bound handler as MSG_ codes, and the
 * edge and position are shared through isLeft, recodeX and recodeY.
 */
package com.zentavo.mobile.floatView.onlistener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zentavo.mobile.dialog.SGFloatMenuDialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.ScreenUtils;

/**
 * 浮窗触摸处理：拖动、松手贴边、空闲后收起，并把点击结果以消息发给浮窗的 Handler
 */
public class SGFloatViewOnTouch implements View.OnTouchListener {

    /** 浮窗隐藏 */
    public static final int MSG_HIDE = 10002;
    /** 浮窗靠左时点击 */
    public static final int MSG_TAP_LEFT = 10013;
    /** 浮窗显示并重新计时 */
    public static final int MSG_SHOW = 10017;
    /** 弹出菜单已显示 */
    public static final int MSG_POP_SHOW = 10020;
    /** 红包模式下点击 */
    public static final int MSG_TAP_HONGBAO = 10021;
    /** 浮窗靠右时点击 */
    public static final int MSG_TAP_RIGHT = 10022;
    /** 取消定时器并展开浮窗，arg1 == 1 时同时收起菜单 */
    public static final int MSG_EXPAND = 10023;
    /** 弹出菜单显示时的点击被取消 */
    public static final int MSG_POP_CANCEL = 10024;
    /** 弹出菜单已关闭 */
    public static final int MSG_POP_HIDE = 10025;

    /**
     * Idle delay before the auto-snap, in milliseconds.
     */
    private static final long IDLE_TIME = 3000;
    /**
     * Snap animation length, in milliseconds.
     */
    private static final long SNAP_TIME = 100;

    /**
     * Created lazily on the first getInstance call and shared by every caller afterwards.
     */
    private static SGFloatViewOnTouch mInstance;

    private Activity mActivity;
    private Handler mHandler;
    private PopupWindow mPopupWindow;
    private LinearLayout mMenuLayout;
    /**
     * Bounds used to clamp drags and to choose the nearer edge.
     */
    private int parentWidth;
    private int parentHeight;

    private boolean isLeft = true;
    /**
     * The last resting offset: x from the left edge, y from the vertical centre. Each drag starts
     * from this point.
     */
    private int recodeX;
    private int recodeY;
    private boolean isPopShow = false;
    /**
     * True after a tuck; it stops the idle timer from snapping again until the next touch clears
     * it.
     */
    private boolean isFloatSmall = false;
    private boolean isTouching = false;
    private boolean isDrag = false;
    /**
     * Raw screen coordinates, so moving the popup during a drag does not change the measured
     * delta.
     */
    private float downRawX;
    private float downRawY;
    private int currentX;
    private int currentY;

    /**
     * Bound to the main looper so onIdle and its animation always run on the UI thread, whichever
     * thread starts the timer.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            onIdle();
        }
    };

    public static SGFloatViewOnTouch getInstance() {
        if (mInstance == null) {
            mInstance = new SGFloatViewOnTouch();
        }
        return mInstance;
    }

    /**
     * 绑定浮窗：parentWidth 为 0 时取屏幕宽度，parentHeight 为 0 时取屏幕高度
     */
    public void setSGFloatViewOnTouch(Activity activity, Handler handler, PopupWindow popupWindow,
                                      int parentWidth, int parentHeight, LinearLayout menuLayout) {
        this.mActivity = activity;
        this.mHandler = handler;
        this.mPopupWindow = popupWindow;
        this.mMenuLayout = menuLayout;
        // A zero or negative size falls back to the screen size.
        this.parentWidth = parentWidth > 0 ? parentWidth : ScreenUtils.getScreenWidth(activity);
        this.parentHeight = parentHeight > 0 ? parentHeight : ScreenUtils.getScreenHeight(activity);
    }

    /**
     * 记录浮窗当前所在的边和位置（相对显示时的 LEFT | CENTER_VERTICAL）
     */
    public void setRecodePosition(boolean isLeft, int x, int y) {
        this.isLeft = isLeft;
        this.recodeX = x;
        this.recodeY = y;
    }

    public void setIsFloatSmall(boolean isFloatSmall) {
        this.isFloatSmall = isFloatSmall;
    }

    /**
     * 开启时空闲 3 秒后浮窗贴回最近的一边，关闭时取消
     */
    public void isStartTimer(boolean start) {
        // Any pending run is removed first, so repeated calls restart the countdown rather than
        // stacking up.
        mainHandler.removeCallbacks(idleRunnable);
        if (start) {
            mainHandler.postDelayed(idleRunnable, IDLE_TIME);
        }
    }

    public void setIsPopShow(boolean isPopShow) {
        this.isPopShow = isPopShow;
    }

    /**
     * 把生命周期等外部事件转给浮窗，closeMenu 为 true 时点击类消息同时收起菜单
     */
    public void isFloatHint(boolean closeMenu, int what) {
        // Always sends arg1 0, with closeMenu boxed as a Boolean in obj.
        sendMessage(what, 0, closeMenu);
    }

    /**
     * Resets all state to its defaults, but getInstance keeps returning this object, so
     * setSGFloatViewOnTouch must be called again before it is used.
     */
    public void onDestory() {
        mainHandler.removeCallbacks(idleRunnable);
        mActivity = null;
        mHandler = null;
        mPopupWindow = null;
        mMenuLayout = null;
        isPopShow = false;
        isFloatSmall = false;
        isTouching = false;
        isDrag = false;
        isLeft = true;
        recodeX = 0;
        recodeY = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets an unbound listener pass the event on to the view.
        if (mPopupWindow == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                isDrag = false;
                // The idle snap is cancelled for as long as the finger is down.
                mainHandler.removeCallbacks(idleRunnable);
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The current position starts at the recorded one, so a tap without movement
                // leaves it unchanged.
                currentX = recodeX;
                currentY = recodeY;
                isFloatSmall = false;
                sendMessage(MSG_EXPAND, 0, null);
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!isDrag) {
                    // The slop check runs only until a drag starts; after that even small moves
                    // move the window.
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
                        break;
                    }
                    isDrag = true;
                    if (mMenuLayout != null && mMenuLayout.getVisibility() == View.VISIBLE) {
                        // arg1 1 asks the handler to collapse the menu that is showing once a drag
                        // begins.
                        sendMessage(MSG_EXPAND, 1, null);
                    }
                }
                // y is clamped symmetrically because it is measured from the vertical centre.
                // Example: parentWidth 1080, parentHeight 1920 and a 120x120 view give maxX 960
                // and maxY 900; recodeX 200 dragged by dx -500 gives -300, which is clamped to 0.
                int maxX = Math.max(0, parentWidth - v.getWidth());
                int maxY = Math.max(0, (parentHeight - v.getHeight()) / 2);
                currentX = Math.max(0, Math.min(maxX, (int) (recodeX + dx)));
                currentY = Math.max(-maxY, Math.min(maxY, (int) (recodeY + dy)));
                // Width and height -1 keep the current size; true forces the update.
                mPopupWindow.update(currentX, currentY, -1, -1, true);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                if (isDrag) {
                    // tuck is true, so the button is tucked after a drag ends.
                    snapToEdge(v, true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // performClick runs the view's own click handling and accessibility event
                    // before the tap message is sent.
                    v.performClick();
                    onTap();
                }
                break;
        }
        return true;
    }

    private void onTap() {
        // While the pop menu is showing, a tap only closes the menu.
        if (isPopShow) {
            // 弹出菜单显示时点击浮窗只关闭菜单
            sendMessage(MSG_POP_CANCEL, 0, null);
            if (mActivity != null && SGFloatMenuDialog.getInstance(mActivity) != null) {
                SGFloatMenuDialog.getInstance(mActivity).dismiss();
            }
            return;
        }
        // When the stored isHongbaoOpen flag is 1, the tap goes to the red-packet flow and the
        // edge is ignored.
        if (mActivity != null && ImageUtils.getIntKeyForValue(mActivity, "isHongbaoOpen") == 1) {
            sendMessage(MSG_TAP_HONGBAO, 0, null);
        } else {
            // obj false means the menu is not closed on this tap.
            sendMessage(isLeft ? MSG_TAP_LEFT : MSG_TAP_RIGHT, 0, false);
        }
    }

    /**
     * 贴到较近的一边；tuck 为 true 时贴边后让浮窗收起菜单并开始收起计时
     */
    private void snapToEdge(View v, final boolean tuck) {
        // Compares the view's midpoint with the parent's midpoint, and a tie goes left. Example:
        // currentX 430, width 120, parentWidth 1080 gives 490 <= 540, so the view moves left.
        final boolean toLeft = currentX + v.getWidth() / 2 <= parentWidth / 2;
        final int fromX = currentX;
        final int toX = toLeft ? 0 : Math.max(0, parentWidth - v.getWidth());
        // Only x is animated; y stays where the drag left it.
        final int y = currentY;
        ValueAnimator animator = ValueAnimator.ofInt(fromX, toX);
        animator.setDuration(SNAP_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Checked on each frame because onDestory can clear the popup while the animation
                // runs.
                if (mPopupWindow != null) {
                    mPopupWindow.update((int) animation.getAnimatedValue(), y, -1, -1, true);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mPopupWindow != null) {
                    // Places the window exactly on toX in case the last animation frame stopped
                    // short.
                    mPopupWindow.update(toX, y, -1, -1, true);
                }
                // Records the new edge and position so the next drag and tap use them.
                setRecodePosition(toLeft, toX, y);
                currentX = toX;
                if (tuck) {
                    // Marks the button as tucked so the idle timer does not snap it again.
                    isFloatSmall = true;
                    sendMessage(toLeft ? MSG_TAP_LEFT : MSG_TAP_RIGHT, 0, true);
                }
            }
        });
        animator.start();
    }

    private void onIdle() {
        // The idle snap does nothing while the button is touched, the menu is open, the button is
        // already tucked, or the popup is not showing.
        if (isTouching || isPopShow || isFloatSmall || mPopupWindow == null || !mPopupWindow.isShowing()) {
            return;
        }
        View content = mPopupWindow.getContentView();
        if (content == null) {
            return;
        }
        // snapToEdge reads currentX and currentY, so they are reset to the recorded resting point
        // first.
        currentX = recodeX;
        currentY = recodeY;
        // tuck is false, so an idle snap only moves the button and sends no message.
        snapToEdge(content, false);
    }

    private void sendMessage(int what, int arg1, Object obj) {
        // Without a bound handler the message is logged and discarded.
        if (mHandler == null) {
            SGLog.i("float view handler not set, message " + what + " dropped");
            return;
        }
        Message message = mHandler.obtainMessage(what);
        message.arg1 = arg1;
        message.obj = obj;
        mHandler.sendMessage(message);
    }
}
