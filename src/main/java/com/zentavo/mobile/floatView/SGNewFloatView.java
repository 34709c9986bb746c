/*
 * Shows a draggable floating button in a popup window over an activity, and drives its red-dot
 * badge, edge docking, idle shake animation and a timed voucher overlay. startFloatView is the
 * entry point: it checks a channel key and a stored role id, builds the views once through
 * initView, then starts the icon timer and refreshes the red dot. Touch handling moves the window
 * through update, then retractFloatView snaps it to the nearer screen edge and, after a delay,
 * half-hides it with a negative margin in setFloatViewShowAndHide. Badge state lives in shared
 * preferences read through ImageUtils, plus the in-memory kefuRedPointStatus flag; the red-dot
 * setters write a preference, forward the change to the personal center through
 * postPersonalHandler, and most then call refreshFloatViewRedPoint. Scheduling runs on
 * java.util.Timer threads, so view changes are posted back to the main thread with post,
 * runOnUiThread or a main-looper Handler.
 */
package com.zentavo.mobile.floatView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentavo.mobile.SGControlCenter;
import com.zentavo.mobile.SGOtherChannelApi;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGUnionWebViewDialog;
import com.zentavo.mobile.dialog.SGVoucherDialog;
import com.zentavo.mobile.dialog.hongbao.SGHongbao2Dialog;
import com.zentavo.mobile.dialog.personal.PersonalCenterDialog;
import com.zentavo.mobile.floatView.onlistener.SGFloatViewOnTouch;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.Constants;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.ScreenUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.mobile.widget.SGFixedPopupWindow;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.service.BaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主工具栏，新版
 */
public class SGNewFloatView extends SGFixedPopupWindow implements View.OnClickListener, SGRequestCallback {
    // 定时获取累计充值设置
    private static Timer sRedPointListen = new Timer();
    /**
     * Static task run by the static timer above. It reads mInstance on every run, so after
     * onDestroyFloatView clears the instance the task still fires but does nothing until a new
     * instance has an activity.
     */
    private static TimerTask sRedPointTask = new TimerTask() {
        @Override
        public void run() {
            if (mInstance != null && mInstance.mActivity != null)
                SGControlCenter.getInstance().getAmassPaySet(mInstance.mActivity);
        }
    };
    /**
     * Lazily created singleton. onDestroyFloatView sets it back to null, so the next getInstance
     * builds a fresh window with no views.
     */
    private static SGNewFloatView mInstance = null;
    public static final int ICON_ID_QA = 1;
    /**
     * Static and never reset, so the minute timer is scheduled at most once per process.
     * Scheduling the same TimerTask a second time would throw IllegalStateException.
     */
    private static boolean isGetAmassPayTime = false;
    private final int POSITIONLEFT = 10013;
    private final int POSITIONRIGHT = 10022;
    /**
     * Host activity, set by startFloatView. Used for preference reads, inflation, dialogs and hops
     * onto the UI thread.
     */
    Activity mActivity;
    /**
     * Inner frame whose left or right margin is set negative to push part of the button outside
     * the popup.
     */
    private FrameLayout childFloatLayout;
    private FrameLayout relativeLayout; // 浮点图标
    private ImageButton mFloatView;
    private View mFloatLayout;
    private float oldRawX;
    private float oldRawY;
    private int oldX;
    /**
     * Half of this width separates left from right in update. The full width is the x target when
     * snapping to the right edge.
     */
    private int screenWidth;
    private Timer mTimer;

    /**
     * Counts the 100 ms ticks of mTimer; when it reaches 30 the icon is refreshed.
     */
    private int mCnt;
    private int mPosition = POSITIONLEFT;
    /**
     * Recomputed by every update call from x against half the screen width. It picks which margin
     * is made negative and which edge the button snaps to.
     */
    private boolean isLeft = true;
    private TimerTask closePopTask;
    private TextView redPointText, knowText;
    private LinearLayout voucherLinearLayout;
    /**
     * retractFloatTimer delays the half-hide after a touch ends, timeTimer repeats the shake
     * animation, and timer is used by timerHideFloatView.
     */
    private Timer timer, retractFloatTimer, timeTimer;
    private TimerTask timerTask;
    private int parentWidth;
    /**
     * Read once in initView, from the content view; View.getHeight returns 0 if that view has not
     * been laid out yet. It is used to turn a raw touch y into an offset from the vertical center.
     */
    private int parentHeight;
    private int positionY = 0;
    private boolean isFloatViewHide = true;
    /**
     * Kept only in memory, unlike the other badge inputs, so it is lost when a new instance is
     * built. It is one of the conditions ORed into the red dot.
     */
    private boolean kefuRedPointStatus = false;
    private AnimationSet smallAnimationSet;
    private View mParentView;
    /**
     * Callbacks waiting for the button views to exist. initView drains them through onShow.
     */
    private List<FloatViewShowListener> floatViewShowListeners = new ArrayList<>();

    private int mIconCount = 0;

    // 是不是第一次登陆
    private boolean mIsFirLogin = true;

    /**
     * Creates only the popup object; the views come later from initView, through startFloatView.
     */
    public static SGNewFloatView getInstance() {
        if (mInstance == null)
            mInstance = new SGNewFloatView();

        return mInstance;
    }

    public void startGetAmassPaySetTimer() {
        // Needs the button to be built, which means initView must already have run. Once started,
        // the task fires immediately and then every 60,000 ms.
        if (mFloatView != null && !isGetAmassPayTime) {
            isGetAmassPayTime = true;
            sRedPointListen.schedule(sRedPointTask, 0, 1 * 60 * 1000);
        }
    }

    // 添加float view显示监听器，只执行一次
    public void onceFloatViewShowListener(FloatViewShowListener listener) {
        // If the button already exists, the listener runs at once and is not stored. Otherwise it
        // waits in the list until initView calls onShow, so each registration runs once.
        if (mActivity != null && mFloatView != null) {
            listener.onShow();
            return;
        }

        floatViewShowListeners.add(listener);
    }

    private void onShow() {
        for (FloatViewShowListener listener : floatViewShowListeners)
            listener.onShow();
        // Clearing the list keeps these listeners from firing again on a later initView.
        floatViewShowListeners.clear();
    }

    public void startFloatView(Activity context) {
        // The activity is stored before the early returns, so later calls such as
        // refreshFloatViewRedPoint still have it even when no button is created.
        this.mActivity = context;

        // Only a key of 1 shows the button; any other value leaves the window without views.
        if (SGOtherChannelApi.getKey() != 1)
            return;

        String roleId = ImageUtils.getStringKeyForValue(context, "roleId");
        SGLog.i(String.format("roleId::%s", roleId));
        // An empty role id, or "0", means no role yet, so nothing is shown.
        if (TextUtils.isEmpty(roleId) || roleId.equals("0"))
            return;

        // Views are built only once per instance; later calls only restart the icon timer.
        if (mFloatView == null) {
            initView();
            startTimer();
        } else {
            startTimer();
        }

        hideOrShowMenu();

        // The minute-by-minute fetch is switched on only when spCustomActOpen is 1.
        if (ImageUtils.getIntKeyForValue(context, "spCustomActOpen") == 1) startGetAmassPaySetTimer();
    }

    private void initView() {
        // Inflated with a null root; the result becomes the popup's content view further down.
        mFloatLayout = LayoutInflater.from(mActivity).inflate(SGR.layout.sg_service_floatwindow, null, false);
        mFloatView = (ImageButton) mFloatLayout.findViewById(SGR.id.img_floatwindows);
        redPointText = (TextView) mFloatLayout.findViewById(SGR.id.text_float_red_button);
        childFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_floatwindows_child);
        relativeLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_floatwindows);

        // init float view location: half hidden
        setFloatViewShowAndHide(-(mFloatView.getLayoutParams().width / 2));

        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        // The first child of the decor view is the anchor for showAtLocation and the view whose
        // animator drives the snap-back in retractFloatView.
        View view = decorView.getChildAt(0);
        mParentView = view;
        parentWidth = ImageUtils.getIntKeyForValue(mActivity, "zentavo_main_width");
        screenWidth = ScreenUtils.getScreenWidth(mActivity);
        parentHeight = mParentView.getHeight();

        // get float window x/y positions
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childFloatLayout.getLayoutParams();
        Display d = mActivity.getWindowManager().getDefaultDisplay();
        int display_height = d.getHeight();
        int display_width = d.getWidth();

        // Half the space left by the inner frame. For example, a 1080 px display and a 120 px
        // frame give (1080 - 120) / 2 = 480.
        positionY = (display_height - params.height) / 2;

        mFloatView.setOnClickListener(this);
        // The listener returns true for every event, so the system click is never raised; taps
        // call performClick themselves.
        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            // Time of the last accepted tap; taps less than 300 ms after it are dropped.
            long lastClickTime = 0;

            int orgX, orgY = 0;
            int offsetX, offsetY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new touch cancels the pending half-hide, so the button stays fully
                        // visible while it is held.
                        if (retractFloatTimer != null)
                            retractFloatTimer.cancel();

                        // orgX and orgY are the touch point inside the button. They are subtracted
                        // from raw coordinates so the button keeps the same grip point under the
                        // finger.
                        orgX = (int) event.getX();
                        orgY = (int) event.getY();

                        setFloatViewShowAndHide(0);
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        long time = event.getEventTime() - event.getDownTime(); // 时长
                        // Moves in the first 200 ms are ignored, so a quick tap never drags the
                        // button.
                        if (time >= 200) {
                            offsetX = (int) event.getRawX() - orgX;
                            // The popup is shown with CENTER_VERTICAL, so y is measured from the
                            // vertical center. For example, raw y 900, orgY 20 and parentHeight
                            // 1600 give 900 - 20 - 800 = 80, which is 80 px below center.
                            offsetY = (int) event.getRawY() - orgY - (parentHeight / 2);

                            update(offsetX, offsetY, -1, -1, true);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        long time = event.getEventTime() - event.getDownTime(); // 时长
                        // Under 200 ms counts as a tap: the button jumps straight to its edge,
                        // using the offsetY left by the last drag. Longer presses animate back
                        // from the drag position.
                        if (time < 200) {
                            // Debounce: with taps at 1000 ms and 1250 ms, the second is not
                            // clicked because 250 < 300, but the button still retracts.
                            if (lastClickTime == 0 || (event.getEventTime() - lastClickTime) >= 300) {
                                lastClickTime = event.getEventTime();

                                v.performClick();
                            }

                            // retract float view
                            retractFloatView(view, offsetY);
                        } else {
                            // retract float view
                            retractFloatView(view, offsetX, offsetY);
                        }
                    }
                }

                return true;
            }
        });

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(mFloatLayout);

        // Anchored at the left edge and vertical center with zero offsets. It is shown only if not
        // already visible.
        if (!isShowing())
            this.showAtLocation(view, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);

        // Runs the listeners queued by onceFloatViewShowListener now that mFloatView exists.
        onShow();
    }

    /**
     * Animated snap after a drag. The view animator has no property targets, so it only supplies a
     * 0 to 1 fraction over 100 ms, and each frame moves the popup x between lastX and the edge
     * while keeping lastY.
     */
    private void retractFloatView(final View view, final int lastX, final int lastY) {
        // A cancelled Timer cannot take new tasks, so the old one is dropped and a new one is made
        // for this retract.
        if (retractFloatTimer != null) {
            retractFloatTimer.cancel();
            retractFloatTimer = null;
        }

        retractFloatTimer = new Timer();

        // Half the button width; it is negated below so half of the button sits off screen.
        final int diffWidth = mFloatView.getLayoutParams().width / 2;

        // isLeft holds the side from the last update call, which is where the drag ended.
        if (isLeft) {
            view.animate().setDuration(100).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float diffScaleX = (float) animation.getAnimatedValue();
                    // Moves from lastX to 0. For example, lastX 300 at fraction 0.5 gives 300 -
                    // 150 = 150.
                    int diffX = (int) (lastX - lastX * diffScaleX);

                    update(diffX, lastY, -1, -1, true);
                }
            }).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // schedule throws IllegalStateException if retractFloatTimer was cancelled in
                    // the meantime, by a new touch down or by onDestroyFloatView. The exception is
                    // caught and only logged.
                    try {
                        retractFloatTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on the timer thread; setFloatViewShowAndHide posts the
                                // layout change to the main looper.
                                setFloatViewShowAndHide(-diffWidth);

                                // Cancels this TimerTask, not the timer.
                                cancel();
                            }
                        }, 1200);
                    } catch (IllegalStateException e) {
                        SGLog.i("float window animate time cancel, 1");
                    }
                }
            }).start();
        } else {
            view.animate().setDuration(100).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float diffScaleX = (float) animation.getAnimatedValue();
                    // Moves from lastX to screenWidth. For example, screenWidth 1920 and lastX
                    // 1500 at fraction 0.5 give 1500 + 420 * 0.5 = 1710.
                    int diffX = (int) (lastX + (screenWidth - lastX) * diffScaleX);

                    update(diffX, lastY, -1, -1, true);
                }
            }).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    try {
                        retractFloatTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                setFloatViewShowAndHide(-diffWidth);

                                cancel();
                            }
                        }, 1200);
                    } catch (IllegalStateException e) {
                        SGLog.i("float window animate time cancel, 2");
                    }
                }
            }).start();
        }
    }

    /**
     * Tap variant: no animation. The popup jumps to x 0 or screenWidth at lastY, and the same 1200
     * ms delayed half-hide follows.
     */
    private void retractFloatView(final View view, final int lastY) {
        if (retractFloatTimer != null) {
            retractFloatTimer.cancel();
            retractFloatTimer = null;
        }

        retractFloatTimer = new Timer();

        final int diffWidth = mFloatView.getLayoutParams().width / 2;

        if (isLeft) {
            // x = 0 keeps isLeft true inside update, so the half-hide uses the left margin.
            update(0, lastY, -1, -1, true);

            try {
                retractFloatTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        setFloatViewShowAndHide(-diffWidth);

                        cancel();
                    }
                }, 1200);
            } catch (IllegalStateException e) {
                SGLog.i("float window animate time cancel, 3");
            }
        } else {
            // x = screenWidth is more than half the width, so update sets isLeft false and the
            // right margin is used.
            update(screenWidth, lastY, -1, -1, true);

            try {
                retractFloatTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        setFloatViewShowAndHide(-diffWidth);

                        cancel();
                    }
                }, 1200);
            } catch (IllegalStateException e) {
                SGLog.i("float window animate time cancel, 4");
            }
        }
    }

    /**
     * Restarts a 100 ms ticker. After 30 ticks it sets the button image and the optional shake
     * once, then stops itself. The badge is refreshed at once, without waiting.
     */
    private void startTimer() {
        SGFloatViewOnTouch.getInstance().setIsFloatSmall(false);
        mCnt = 0;
        // Cancels the previous ticker so two counters never race on mCnt.
        if (mTimer != null)
            mTimer.cancel();
        // The first call on an instance only clears mIsFirLogin; every later call also passes true
        // to isStartTimer.
        if (!mIsFirLogin) {
            SGFloatViewOnTouch.getInstance().isStartTimer(true);
        } else {
            mIsFirLogin = false;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCnt++;
                // With a 0 ms first delay and a 100 ms period, the 30th tick comes about 2.9 s
                // after the start.
                if (mCnt >= 30) {

                    // 操作UI需要在主线程进行，所以这里用到runOnUiThread
                    if (timeTimer != null)
                        timeTimer.cancel();
                    // The old shake timer is cancelled first, so only one repeat loop is active.
                    timeTimer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // dou_status is checked again on every tick, so turning it off
                                    // stops the loop at the next tick.
                                    if (ImageUtils.getStringKeyForBoolValue(mActivity, "dou_status")) {
                                        // Scale 1 to 1 leaves only the rotation visible. A 2000 ms
                                        // run restarted every 2750 ms leaves a pause of about 750
                                        // ms.
                                        startShakeByViewAnim(relativeLayout, 1f, 1f, 10f, 2000);
                                    } else {
                                        if (timeTimer != null)
                                            timeTimer.cancel();
                                    }
                                }
                            });

                        }
                    };
                    // The repeat is scheduled only if dou_status is already on at this moment.
                    if (ImageUtils.getStringKeyForBoolValue(mActivity, "dou_status"))
                        timeTimer.schedule(timerTask, 0, 2750);

                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            mFloatView.setVisibility(View.VISIBLE);
                            // All three calls clear any earlier background before the new image is
                            // chosen.
                            mFloatView.setBackground(null);
                            mFloatView.setBackgroundDrawable(null);
                            mFloatView.setBackgroundResource(0);

                            //无福利则显示原来形象
                            if (ImageUtils.getIntKeyForValue(mActivity, "isHongbaoOpen") == 1) {
                                // While isHongbaoOpen is 1, the red dot is hidden and a fixed
                                // drawable is used, whatever floatViewUrl holds.
                                redPointText.setVisibility(View.GONE);
                                mFloatView.setBackgroundResource(SGR.drawable.sg_hongbao_float_small);
                            } else {
                                if (TextUtils.isEmpty(ImageUtils.getStringKeyForValue(mActivity, "floatViewUrl"))) {
                                    mFloatView.setBackgroundResource(SGR.drawable.sg_toolbar_normalbtn_left);
                                } else {
                                    // With a URL, Glide loads it into the button and shows the
                                    // error drawable if loading fails. Without one, the default
                                    // drawable is used.
                                    Glide.with(mActivity).load(ImageUtils.getStringKeyForValue(mActivity, "floatViewUrl"))
                                            .crossFade().error(SGR.drawable.sg_game_error_bg).into(mFloatView);
                                }
                            }
                        }
                    });

                    // Stops mTimer from inside its own task, so this block runs once per
                    // startTimer call.
                    cancelTimer();
                }
            }
        }, 0, 100);

        refreshFloatViewRedPoint();
    }

    /**
     * 横向震动
     * <p>
     * 该动画具备：缩放+旋转
     *
     * @param view
     * @param fromScale 起始尺寸
     * @param toScale   最终尺寸
     * @param offset    旋转角度
     * @param duration  执行时间
     */
    private void startShakeByViewAnim(View view, float fromScale, float toScale, float offset, long duration) {

        if (view == null) {
            return;
        }
        // 缩放
        ScaleAnimation scaleAnim = new ScaleAnimation(fromScale, toScale, fromScale, toScale);

        // 左右抖动的角度： 数字+ 、 -
        RotateAnimation rotateAnim = new RotateAnimation(-offset, offset, Animation.RELATIVE_TO_SELF, 0.7f,
                Animation.RELATIVE_TO_SELF, 0.7f);

        // 设置动画执行时间
        scaleAnim.setDuration(duration);
        // 摆针要比放大缩小快
        rotateAnim.setDuration(duration / 10);
        // 倒序执行
        rotateAnim.setRepeatMode(Animation.REVERSE);
        // 执行次数
        rotateAnim.setRepeatCount(10);

        // 将放大缩小、震动组合成组合动画
        smallAnimationSet = new AnimationSet(false);

        // With duration 2000, the rotation lasts 200 ms and repeats 10 times with REVERSE, about
        // 2.2 s in all. It swings between -offset and +offset around the point 70% across and 70%
        // down the view.
        smallAnimationSet.addAnimation(scaleAnim);
        smallAnimationSet.addAnimation(rotateAnim);
        // Starting the set replaces any animation already running on the view.
        view.startAnimation(smallAnimationSet);
    }

    /**
     * 刷新浮点球红点
     */
    public void refreshFloatViewRedPoint() {
        // Nothing can be read before startFloatView has stored an activity.
        if (mActivity == null) {
            return;
        }

        SGLog.i("in refresh float window red point status");
        // While isHongbaoOpen is 1 the dot is always hidden, and none of the other conditions are
        // read.
        if (ImageUtils.getIntKeyForValue(mActivity, "isHongbaoOpen") == 1) {
            SGLog.i("current version do not refresh red point!");
            if (redPointText != null)
                redPointText.setVisibility(View.GONE);
            return;
        }

        // If initView has not run, this only logs an error and there is no badge to update.
        if (mFloatView != null) {
            SGLog.i("refresh start");
            mFloatView.post(new Runnable() {
                @Override
                public void run() {
                    // getVoucherRedPointStatus reads the same switchCouponRed key, so this is true
                    // exactly when that key is 1.
                    boolean monthCardRedStatus = ImageUtils.getIntKeyForValue(mActivity, "switchCouponRed") == 1
                            && getVoucherRedPointStatus();
                    boolean spCustomActOpen = ImageUtils.getIntKeyForValue(mActivity, "spCustomActOpen") == 1
                            && ImageUtils.getIntKeyForValue(mActivity, "spCustomActRedPoint") == 1;
                    boolean spQaRedPoint = ImageUtils.getIntKeyForValue(mActivity, "spQaRedPoint") == 1;
                    boolean lottery_red_point = ImageUtils.getIntKeyForValue(mActivity, "lottery_red_point") == 1;
                    boolean vipStatus = ImageUtils.getIntKeyForValue(mActivity, "zentavoVipEntranceRedPointSp") == 1;
                    // The key is per user: the shared constant, a dash, then the session uid. For
                    // example, uid 42 gives the constant followed by "-42".
                    String accountJoinGroupKey = Constants.ZENTAVO_SPF_ACCOUNT_JOIN_QGROUP + "-" + SGBaseInfo.gSessionObj
                            .getUid();
                    // True when a group key is stored and this account's joined marker is not 1.
                    boolean spQqHaveGroupWelfare = !TextUtils.isEmpty(ImageUtils.getStringKeyForValue(mActivity,
                            "qqGroupKeySp")) && ImageUtils.getIntKeyForValue(mActivity, accountJoinGroupKey) != 1;
                    // Any single true condition shows the dot; it is hidden only when all of them
                    // are false.
                    if (monthCardRedStatus || lottery_red_point || spQaRedPoint || spCustomActOpen || kefuRedPointStatus || vipStatus || spQqHaveGroupWelfare) {
                        redPointText.setVisibility(View.VISIBLE);
                    } else {
                        redPointText.setVisibility(View.GONE);
                    }

                    SGLog.i("refresh end");
                }
            });
        } else {
            SGLog.e("refresh error");
        }
    }

    @Override
    public void update(int x, int y, int width, int height, boolean force) {
        if (x > screenWidth / 2) {
            isLeft = false;
        } else {
            isLeft = true;
        }
        oldX = x;

        super.update(x, y, width, height, force);
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        // Also resets mCnt, so the next startTimer counts from zero.
        if (mTimer != null)
            mTimer.cancel();
        mCnt = 0;
    }

    /**
     * 当activity的生命周期onDestroy时调用此函数
     */
    public void onDestroyFloatView() {
        // Dismisses the window, resets the touch helper and cancels the ticker, shake and retract
        // timers. The static minute timer is left running.
        if (isShowing()) {
            this.dismiss();
        }
        mPosition = POSITIONLEFT;
        SGFloatViewOnTouch.getInstance().setIsPopShow(false);
        SGFloatViewOnTouch.getInstance().onDestory();
        cancelTimer();
        if (timeTimer != null)
            timeTimer.cancel();
        if (retractFloatTimer != null)
            retractFloatTimer.cancel();
        // Dropping the singleton makes the next getInstance build a fresh window.
        mInstance = null;
    }

    @Override
    public void onClick(View v) {
        // Two click sources: the knowText button on the voucher overlay shrinks the overlay away,
        // and the floating button opens a dialog.
        if (v == knowText) {
            // switchMyCoupon is set to 1 only when switchMyCouponFather is 1 and switchMyCoupon is
            // still 0.
            if (ImageUtils.getIntKeyForValue(mActivity, "switchMyCouponFather") == 1) {
                if (ImageUtils.getIntKeyForValue(mActivity, "switchMyCoupon") == 0) {
                    ImageUtils.setSharePreferences(mActivity, "switchMyCoupon", 1);
                }
            }
            ScaleAnimation scaleAnim;
            int[] location = new int[2];
            mFloatView.getLocationOnScreen(location);

            int anchorLoc = location[0];

            int screenHeight = ScreenUtils.getScreenHeight(mActivity);

            // The button's center y as a fraction of screen height. For example, top 500 plus half
            // of a 120 px height gives 560, and 560 / 1920 ≈ 0.29. The overlay fills the content
            // view, so the shrink aims at the button's height.
            float pivotYScale = (float) (location[1] + mFloatView.getLayoutParams().height / 2) / (float) screenHeight;
            if (isLeft) {
                // The x pivot is the parent's left edge for a left-docked button and its right
                // edge (1f) otherwise.
                scaleAnim = new ScaleAnimation(1.0f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_PARENT, 0f, ScaleAnimation.RELATIVE_TO_SELF, pivotYScale);
            } else {
                scaleAnim = new ScaleAnimation(1.0f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_PARENT, 1f, ScaleAnimation.RELATIVE_TO_SELF, pivotYScale);
            }
            scaleAnim.setDuration(500);
            // fillAfter keeps the overlay shrunk until the end callback hides it and clears the
            // animation.
            scaleAnim.setFillAfter(true);
            scaleAnim.setRepeatCount(0);
            voucherLinearLayout.startAnimation(scaleAnim);
            scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    voucherLinearLayout.setVisibility(View.GONE);
                    voucherLinearLayout.clearAnimation();
                    voucherLinearLayout.invalidate();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


        } else if (v == mFloatView) {
            //福利
            if (ImageUtils.getIntKeyForValue(mActivity, "isHongbaoOpen") == 1) {
                // Stops the shake loop and the current animation, and swaps in the big drawable
                // before the dialog opens.
                if (relativeLayout != null) {
                    if (timeTimer != null)
                        timeTimer.cancel();
                    relativeLayout.clearAnimation();
                }
                mFloatView.setBackground(null);
                mFloatView.setBackgroundResource(SGR.drawable.sg_hongbao_float_big);

                SGHongbao2Dialog welfareDialog = new SGHongbao2Dialog(mActivity);
                welfareDialog.show();
            } else {
                showPersonalCenterDialog();
            }
        }

        // The badge is refreshed after every click, whichever view was clicked.
        refreshFloatViewRedPoint();
    }

    public void showVoucherDialog() {
        if (mActivity == null)
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String param = Util.getCommonParams(mActivity);
                // The URL is the service domain plus the lottery path plus the common parameters
                // built by Util.getCommonParams.
                SGVoucherDialog.getInstance(mActivity, BaseService.ZENTAVO_DOMAIN + "/sdk/lottery/h5Lottery?" + param, null).show();
            }
        });
    }

    private boolean getVoucherRedPointStatus() {
        // Reads the same key that setVoucherRedPointStatus writes.
        return ImageUtils.getIntKeyForValue(mActivity, "switchCouponRed") == 1;
    }

    public void setVoucherRedPointStatus(final boolean isShow) {
        // Posting to the main looper lets callers use this from any thread; the check and the
        // writes happen inside the post.
        Handler handle = new Handler(Looper.getMainLooper());
        handle.post(new Runnable() {
            @Override
            public void run() {
                // Changes are ignored unless the coupon switch is 1. The personal center gets
                // message type VOUCHER with 1 or 0.
                if (ImageUtils.getIntKeyForValue(mActivity, "switchCoupon") == 1) {
                    if (isShow) {
                        ImageUtils.setSharePreferences(mActivity, "switchCouponRed", 1);
                        postPersonalHandler(PersonalCenterDialog.ICON_INDEX.VOUCHER, 1);
                    } else {
                        ImageUtils.setSharePreferences(mActivity, "switchCouponRed", 0);
                        postPersonalHandler(PersonalCenterDialog.ICON_INDEX.VOUCHER, 0);
                    }
                    refreshFloatViewRedPoint();
                }
            }
        });
    }

    // 自定义活动红点
    public void showCustomActRedPoint() {
        // Writes back the value just read, so this method only sends the current state (type
        // CUSTOM_ACT) to the personal center and refreshes the dot.
        if (ImageUtils.getIntKeyForValue(mActivity, "spCustomActRedPoint") == 1) {
            ImageUtils.setSharePreferences(mActivity, "spCustomActRedPoint", 1);
            postPersonalHandler(PersonalCenterDialog.ICON_INDEX.CUSTOM_ACT, 1);
        } else {
            ImageUtils.setSharePreferences(mActivity, "spCustomActRedPoint", 0);
            postPersonalHandler(PersonalCenterDialog.ICON_INDEX.CUSTOM_ACT, 0);
        }

        // The refresh still runs here even though the stored value is unchanged.
        refreshFloatViewRedPoint();
    }

    // 通知个人中心更新
    public void postPersonalHandler(int type, int isShow) {
        // If the personal center has no handler the message is dropped; it only matters while that
        // dialog exists. Types used here are ICON_INDEX values: KE_FU support, VOUCHER coupon,
        // CUSTOM_ACT custom activity, QA, H5_LOTTERY lottery.
        if (PersonalCenterDialog.commonHandler != null) {
            // obtainMessage takes a pooled Message bound to that handler; what carries the icon
            // type and arg1 carries 1 for show or 0 for hide.
            Message message = PersonalCenterDialog.commonHandler.obtainMessage();
            message.what = type;
            message.arg1 = isShow;
            PersonalCenterDialog.commonHandler.sendMessage(message);
        }
    }

    private void hideOrShowMenu() {
        // Only refreshes the red dot.
        refreshFloatViewRedPoint();
    }

    /**
     * 设置浮点球的显示与隐藏
     *
     * @param margin
     */
    private void setFloatViewShowAndHide(final int margin) {
        Handler handle = new Handler(Looper.getMainLooper());
        handle.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childFloatLayout.getLayoutParams();
                // On the right side only rightMargin is set, so the hidden half faces the right
                // edge.
                if (!isLeft) {
                    params.leftMargin = 0;
                    params.rightMargin = margin;
                } else {
                    params.leftMargin = margin;
                    params.rightMargin = 0;
                }
                childFloatLayout.setLayoutParams(params);
            }
        });

        // This check runs at once, not inside the post; only a full show (0) starts the auto-hide.
        if (margin == 0)
            timerHideFloatView();
    }

    /**
     * 3s后自动隐藏浮点球
     */
    private void timerHideFloatView() {
        // Does nothing while isFloatViewHide is true. Otherwise it half-hides the button after
        // 3000 ms and sets the flag.
        if (!isFloatViewHide) { // float view not hidden

            // delay 3s, hide float view
            timer = new Timer();

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!isFloatViewHide) {
                        setFloatViewShowAndHide(-(mFloatView.getLayoutParams().width / 2));

                        isFloatViewHide = true;
                    }
                }
            };

            timer.schedule(timerTask, 3 * 1000);
        }
    }

    public void hideIcon(final Context context, final int iconId) {
        if (mFloatLayout != null) {
            mFloatLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Only ICON_ID_QA (1) is handled; any other id does nothing. The dot is not
                    // refreshed here, and nothing runs before initView has built mFloatLayout.
                    if (iconId == ICON_ID_QA) {
                        ImageUtils.setSharePreferences(context, "spQaRedPoint", 0); // hide qa red point
                        postPersonalHandler(PersonalCenterDialog.ICON_INDEX.QA, 0);
                    }
                }
            });
        }
    }

    /**
     * Holds the value returned by Util.throttleFunction, which is passed back to it on the next
     * showVoucher call.
     */
    long showVoucherTimeLong = 0L;

    /**
     * Builds a full-screen overlay with the image from url and a countdown label. done runs when
     * the countdown ends or when knowText is tapped.
     */
    public void showVoucher(final String url, final Runnable done) {
        SGLog.i("代金券广告2");
        showVoucherTimeLong = Util.throttleFunction("showVoucher", showVoucherTimeLong, 2, new Runnable() {
            // Starts at 5. Each second the label shows 4, 3, 2, 1, then 0, and at 0 done runs and
            // the overlay is hidden.
            private int timerCount = 5;
            private TextView tipsTextView;

            @Override
            public void run() {
                ImageUtils.setSharePreferences(mActivity, "switchMyCoupon", 1);
                try {
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Any earlier overlay is detached before a new one is inflated, so repeated
                    // calls do not stack overlays.
                    if (voucherLinearLayout != null) {
                        ViewGroup vg = (ViewGroup) voucherLinearLayout.getParent();
                        if (vg != null) {
                            vg.removeView(voucherLinearLayout);
                        }
                    }
                    voucherLinearLayout = (LinearLayout) inflater.inflate(SGR.layout.sg_voucher, null);
                    knowText = (TextView) voucherLinearLayout.findViewById(SGR.id.text_know);
                    tipsTextView = (TextView) voucherLinearLayout.findViewById(SGR.id.sg_title);
                    ImageView imgVoucher = (ImageView) voucherLinearLayout.findViewById(SGR.id.img_voucher);
                    Glide.with(mActivity).load(url).crossFade().error(SGR.drawable.sg_game_error_bg).into(imgVoucher);

                    knowText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            done.run();
                            // done runs first, then the shared onClick sees v == knowText and
                            // plays the shrink animation.
                            SGNewFloatView.this.onClick(v);
                        }
                    });
                    voucherLinearLayout.setVisibility(View.VISIBLE);
                    // A new Timer per call, with a 1000 ms delay and period. Its task cancels
                    // itself once the count reaches 0.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timerCount--;
                            if (voucherLinearLayout != null)
                                voucherLinearLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // setText is posted to the overlay because this task runs
                                        // on the timer thread.
                                        tipsTextView.setText(String.format("(%ss关闭)", timerCount));
                                    }
                                });
                            if (timerCount <= 0) {
                                done.run();
                                cancel();
                                if (voucherLinearLayout != null)
                                    voucherLinearLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            voucherLinearLayout.setVisibility(View.GONE);
                                        }
                                    });
                            }
                        }
                    }, 1000, 1000);
                    // -1, -1 is MATCH_PARENT in both directions, so the overlay covers the
                    // activity content.
                    ViewGroup.LayoutParams vparams = new ViewGroup.LayoutParams(-1, -1);
                    mActivity.addContentView(voucherLinearLayout, vparams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void enterQuestionDialog() {
        // Clears the QA dot preference and notifies the personal center before opening the web
        // dialog. The floating dot is not refreshed here.
        if (mActivity == null) return;

        ImageUtils.setSharePreferences(mActivity, "spQaRedPoint", 0);
        postPersonalHandler(PersonalCenterDialog.ICON_INDEX.QA, 0);
        // The dialog loads whatever URL is stored under qaUrl.
        SGUnionWebViewDialog.getInstance(mActivity, ImageUtils.getStringKeyForValue(mActivity, "qaUrl"), false).show();
    }

    public void hideActivitiesDrawRedPoint() {
        if (mFloatLayout != null) {
            // Posted to the layout, so nothing happens before initView; the lottery dot is
            // cleared, sent as 0, and the badge is refreshed.
            mFloatLayout.post(new Runnable() {
                @Override
                public void run() {
                    ImageUtils.setSharePreferences(mActivity, "lottery_red_point", 0);
                    postPersonalHandler(PersonalCenterDialog.ICON_INDEX.H5_LOTTERY, 0);
                    refreshFloatViewRedPoint();
                }
            });
        }
    }

    public void showKeFuRedPoint() {
        // Sets the in-memory flag, then notifies the personal center and redraws the floating dot.
        kefuRedPointStatus = true;
        postPersonalHandler(PersonalCenterDialog.ICON_INDEX.KE_FU, 1);
        refreshFloatViewRedPoint();
    }

    public void hideKefuRedPoint() {
        kefuRedPointStatus = false;
        postPersonalHandler(PersonalCenterDialog.ICON_INDEX.KE_FU, 0);
        refreshFloatViewRedPoint();
    }

    private void showPersonalCenterDialog() {
        // A new dialog each call, always added under the same fragment tag.
        PersonalCenterDialog personalDialog = new PersonalCenterDialog();
        personalDialog.show(mActivity.getFragmentManager(), "newPersonalCenter");
    }

    @Override
    public void onSGRequestFinished(String action, Object response) {
    }

    public boolean isKefuRedPointStatus() {
        return kefuRedPointStatus;
    }

    /**
     * Callback run once the floating button's views exist; see onceFloatViewShowListener.
     */
    public interface FloatViewShowListener {
        void onShow();
    }
}
