/*
 * Shows a draggable floating ball over the host Activity as a popup window, and on tap opens a
 * horizontal menu strip of feature entries on the side away from the screen edge the ball sits on.
 * SGFloatViewOnTouch handles touches and posts messages to mHandler on the main looper, and the
 * handler pulls out or tucks the ball, toggles the menu and starts or cancels timers. Entry
 * visibility and red-dot badges come from int and string flags read through ImageUtils. The ball's
 * own badge is the OR of several of those flags plus kefuRedPointStatus. startFloatView must run
 * first because it inflates every view, and onDestroyFloatView cancels the instance timers and
 * clears the singleton.
 */
package com.zentavo.mobile.floatView;

import android.annotation.SuppressLint;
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
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGUnionWebViewDialog;
import com.zentavo.mobile.dialog.SGVoucherDialog;
import com.zentavo.mobile.dialog.hongbao.SGHongbao2Dialog;
import com.zentavo.mobile.floatView.onlistener.SGFloatViewOnTouch;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.SGUtils;
import com.zentavo.mobile.utils.ScreenUtils;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.mobile.widget.SGFixedPopupWindow;
import com.zentavo.mobile.widget.view.SGHomeDialog;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.service.BaseService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 时光浮窗实现类
 */
public class SGFloatView extends SGFixedPopupWindow implements View.OnClickListener, SGRequestCallback
{
    /**
     * The only iconId value hideIcon acts on; any other id only re-clamps the icon count and
     * resizes the strips.
     */
    public static final int ICON_ID_QA = 1;
    /**
     * 时光浮窗类实例
     **/
    private static SGFloatView mInstance = null;
    /**
     * 中间偏左位置
     **/

    private final int POSITIONLEFT = 10013;
    /**
     * 中间偏右位置
     **/
    private final int POSITIONRIGHT = 10022;

    /**
     * Valid only after startFloatView has inflated the layout, because relativeLayout is null
     * before that; returns the last measured width, which stays 0 until a layout pass has run.
     */
    public int getFloatWrapWidth(){
        return relativeLayout.getMeasuredWidth();
    }

    /**
     * Same precondition as getFloatWrapWidth; returns the last measured height of the ball
     * wrapper.
     */
    public int getFloatWrapHeight(){
        return relativeLayout.getMeasuredHeight();
    }

    /**
     * 浮窗位置标识
     **/
    private int mPosition = POSITIONLEFT;
    /**
     * 浮窗div
     **/
    private View mFloatLayout;


    // 浮窗收缩展开的ImageButton
    private ImageButton mFloatView;
    /**
     * Badge drawn on the ball itself; refreshFloatViewRedPoint and showCustomActRedPoint set it,
     * and the idle swap hides it while red-packet mode is on.
     */
    private TextView redPointText;
    //浮窗收缩展开的Layout
    private FrameLayout relativeLayout;
    // -----------------------左侧界面---------------------------------------
    // 左侧界面
    private LinearLayout layoutLeft;
    // 左边返回键
    private FrameLayout leftBackFloatLayout;
    // 左边帐号管理
    private LinearLayout leftAccountFloatLayout;
    // 左边客服中心
    private FrameLayout leftKefuFloatLayout;
    // 左边Q群
    private FrameLayout leftQGroupFloatLayout;
    // 左边消息中心
    private FrameLayout leftMessageFloatLayout;
    // 左边代金券
    private FrameLayout leftVoucherFloatLayout;
    // 左边抽奖
    private FrameLayout leftChoujiangFloatLayout;
    // 左边常见问题
    private FrameLayout leftQAFloatLayout;
    // 左侧的抽奖红点
    private TextView leftChouJiangRedButtonText;
    // 左侧的常见问题红点
    private View leftQaRedButtonText;
    // 左侧的代金券红点
    private TextView leftVoucherRedButtonText;
    //-----------------------------------------------------------------------
    // 右侧布局
    private LinearLayout layoutRight;
    // 右边返回
    private LinearLayout rightBackFloatLayout;
    // 右边帐号管理
    private FrameLayout rightAccountFloatLayout;
    // 右边客服中心
    private FrameLayout rightKefuFloatLayout;
    // 右边Q群
    private FrameLayout rightQGroupFloatLayout;
    // 右边消息中心
    private LinearLayout rightMessageFloatLayout;
    // 右边代金券
    private FrameLayout rightVoucherFloatLayout;
    // 右边抽奖
    private FrameLayout rightChoujiangFloatLayout;
    // 右侧常见问题
    private FrameLayout rightQAFloatLayout;
    // 右侧的抽奖红点
    private TextView rightChouJiangRedButtonText;
    // 右侧红点
    private TextView rightVoucherRedButtonText;
    /**
     * Right-side mirror of leftQaRedButtonText; the two are always shown or hidden together.
     */
    private View rightQaRedButtonText;
    /**
     * Custom activity entries for each side; initIconVisibility shows them only when
     * spCustomActOpen is 1.
     */
    private FrameLayout leftCustomActLayout;
    private FrameLayout rightCustomActLayout;
    /**
     * Badge views on the custom activity entries, driven by the spCustomActRedPoint preference.
     */
    private TextView leftCustomActText;
    private TextView rightCustomActText;
    //-----------------------------------------------------------------------
    private View textKefuLeftRedButton;
    private View textKefuRightRedButton;
    /**
     * Chat entries, shown only when communitySwitch is 1, through setChatButtonVisibility.
     */
    private View layoutFloatChatLeft;
    private View layoutFloatChatRight;
    /**
     * VIP entry badges; initView hides them, and initIconVisibility shows them only while the VIP
     * entry itself is shown.
     */
    private View textVipLeftRedButton;
    private View textVipRightRedButton;
    /**
     * VIP entries; hidden in initView and shown by initIconVisibility when zentavoVipEntranceSp is
     * 1.
     */
    private View layoutFloatVipLeft;
    private View layoutFloatVipRight;

    //浮窗子布局
    private FrameLayout childFloatLayout;
    // 领取成功布局
    private LinearLayout voucherLinearLayout;
    /**
     * Button inside the voucher overlay; its click reaches onClick, where the identity check
     * against this field runs the shrink animation.
     */
    private TextView knowText;

    // 主Activity
    private Activity mActivity;
    // 菜单是否隐藏、浮窗是否在左侧
    private boolean isLayoutHide = true;
    /**
     * Recomputed in update() from the window x against half the screen width; chooses which strip
     * opens and which way the voucher overlay shrinks.
     */
    private boolean isLeft = true;

    // 中间位置Y坐标
    private int positionY = 0;
    // 关闭弹窗
    private boolean closePop = true;

    // 秒计算器
    private int closePopNum = 0;
    /**
     * 红包按钮是否是隐藏
     **/
    private boolean isFloatViewHide = true;

    /**
     * 隐藏弹窗的时间
     **/
    private Timer closePopTimer;

    /**
     * The one badge source held in memory rather than in preferences, so it resets to false
     * whenever a new instance is created.
     */
    private boolean kefuRedPointStatus = false;

    /**
     * First child of the Activity's decor view; it is the anchor for showAtLocation and the source
     * of parentHeight.
     */
    private View mParentView;

    /**
     * 关闭弹窗任务
     **/
    private TimerTask closePopTask;

    /**
     * Read once in initView; if the parent has not been laid out yet, getHeight returns 0.
     */
    private int parentHeight;

    /**
     * 浮窗收起任务
     **/
    private TimerTask timerTask;

    /**
     * 浮窗自动收起的定时器
     **/
    private Timer timer;

    /**
     * 抖动动画的定时器
     **/
    private Timer timeTimer;

    /**
     * x from the previous update() call; update compares against it to detect a horizontal drag.
     */
    private int oldX;

    // 徽章刷新
    private static Timer sRedPointListen = new Timer();
    /**
     * Shared static task that reads mInstance on every run, so after onDestroyFloatView clears the
     * singleton it does nothing until a new instance gets an Activity.
     */
    private static TimerTask sRedPointTask = new TimerTask() {
        @Override
        public void run() {
            // Both checks are needed because the task runs on the Timer thread and may fire before
            // startFloatView has set mActivity or after the instance is dropped.
            if (mInstance != null && mInstance.mActivity != null) {
                SGControlCenter.getInstance().getAmassPaySet(mInstance.mActivity);
            }
        }
    };
    /**
     * Number of menu entries currently visible; resetWidth turns it into the strip width, and
     * hideIcon decrements it.
     */
    private int mIconCount;
    /**
     * Holds the most recent shake animation set built by startShakeByViewAnim.
     */
    private AnimationSet smallAnimationSet;

    private static int start,end;
    static boolean result = false;
    
    // 是否获取过红点刷新时间
    private static boolean isGetAmassPayTime = false;

    /**
     * Animates a view's layout height from startHeight to endHeight over 3 s, for example 0 to 200
     * px; a null view or a negative height returns without animating.
     */
    @SuppressLint("NewApi")
    public static void changeViewHeightAnimatorStart(final View view, int startHeight,int endHeight){
        if (view == null || startHeight < 0 || endHeight < 0) return;
        // The animator runs between the startHeight and endHeight arguments.
        final ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        // 3000 ms total, so each frame writes an intermediate height, such as about 100 px at the
        // midpoint of a linear 0 to 200 run.
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The layout params object is written back on every frame so the new height
                // triggers a re-layout.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Each frame writes the animated value into the height.
                layoutParams.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        animator.start();
    }



    /**
     * Empty constructor; all views are built later in initView, once an Activity is known.
     */
    public SGFloatView()
    {
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static SGFloatView getInstance()
    {
        // Lazily created on first use; after onDestroyFloatView sets mInstance to null, the next
        // call builds a fresh object with every field at its default.
        if (mInstance == null)
        {
            mInstance = new SGFloatView();
        }
        return mInstance;
    }

    /**
     * 设置红点定时器
     */
    public void startGetAmassPaySetTimer() {
        // Runs only after the ball exists and only once per process, because isGetAmassPayTime is
        // static and only ever set to true; this also keeps the single static TimerTask from being
        // scheduled twice, which Timer rejects with IllegalStateException.
        if ( null != mFloatView && !isGetAmassPayTime) {
            isGetAmassPayTime = true;
            // First run is immediate, then every 60000 ms, that is once a minute.
            sRedPointListen.schedule(sRedPointTask, 0, 60000);
        }
    }

    /**
     * 显示时光浮窗
     *
     * @param context ：activity
     */
    public void startFloatView(final Activity context)
    {
        // Inflation, showAtLocation and view updates must run on the UI thread, so the whole start
        // sequence is posted there.
        context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A role id that is empty or "0" counts as not logged in to a role, and the ball
                // is not shown at all.
                String roleId = ImageUtils.getStringKeyForValue(context, "roleId");
                SGLog.i(String.format("roleId::%s", roleId));
                if(TextUtils.isEmpty(roleId) || roleId.equals("0")){
                    return;
                }
                // Set before initView because initView inflates and reads preferences through
                // mActivity.
                mActivity = context;
                // The first call inflates and shows the window; later calls only restart the idle
                // countdown, since mFloatView is then non-null.
                if (mFloatView == null)
                {
                    initView();
                    startTimer();
                }
                else
                {
                    startTimer();
                }
                // Re-reads every entry and badge flag on each start, so preference changes made
                // between calls show up here.
                hideOrShowMenu();

                // 判断适配登录获取红点开启开关
                if (1 == ImageUtils.getIntKeyForValue(context, "spCustomActOpen")) {
                    // The badge poll starts only when the custom activity entry is switched on.
                    startGetAmassPaySetTimer();
                }
            }
        });

    }

    /**
     * 初始化布局
     */
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    private void initView()
    {
        // Inflated with a null root, so the layout params come from setContentView and the XML
        // widths.
        mFloatLayout = LayoutInflater.from(mActivity).inflate(SGR.layout.sg_service_floatwindow, null, false);
        // 浮窗收缩展开的ImageButton
        mFloatView = (ImageButton) mFloatLayout.findViewById(SGR.id.img_floatwindows);
        // Ball badge and child container must be looked up before setFloatViewShowAndHide, whose
        // posted runnable reads childFloatLayout.
        redPointText = (TextView)mFloatLayout.findViewById(SGR.id.text_float_red_button);
        childFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_floatwindows_child);
        // Starts the ball tucked: a negative start margin of half its width, for example -50 px
        // for a 100 px ball, hides half of it past the left edge. This matches the initial
        // isFloatViewHide value of true.
        setFloatViewShowAndHide(-(mFloatView.getLayoutParams().width/2));
        relativeLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_floatwindows);
        // -----------------------右侧布局---------------
        layoutRight = (LinearLayout) mFloatLayout.findViewById(SGR.id.layout_float_view_content);
        layoutLeft = (LinearLayout) mFloatLayout.findViewById(SGR.id.layout_float_view_content_left);
        // Both strips start non-clickable; showLayout changes clickability when it switches sides.
        layoutRight.setClickable(false);
        layoutLeft.setClickable(false);
        // 左边的按钮
        leftBackFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_float_back_left);
        leftAccountFloatLayout = (LinearLayout) mFloatLayout.findViewById(SGR.id.layout_float_account_left);
        leftKefuFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_float_kefu_left);
        leftQGroupFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_float_q_group_left);
        leftMessageFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_float_message_left);
        leftVoucherFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_float_voucher_left);
        leftChoujiangFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_float_choujiang_left);
        leftQAFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_float_qa_left);
        leftChouJiangRedButtonText = (TextView) mFloatLayout.findViewById(SGR.id.text_choujiang_left_red_button);
        leftQaRedButtonText = mFloatLayout.findViewById(SGR.id.text_qa_left_red_button);
        rightQaRedButtonText = mFloatLayout.findViewById(SGR.id.text_qa_right_red_button);
        leftVoucherRedButtonText = (TextView) mFloatLayout.findViewById(SGR.id.text_voucher_left_red_button);
        // Each entry on both sides routes to this class's onClick, which tells them apart by
        // reference.
        leftBackFloatLayout.setClickable(true);
        leftBackFloatLayout.setOnClickListener(this);
        leftAccountFloatLayout.setOnClickListener(this);
        leftKefuFloatLayout.setOnClickListener(this);
        leftQGroupFloatLayout.setOnClickListener(this);
        leftMessageFloatLayout.setOnClickListener(this);
        leftVoucherFloatLayout.setOnClickListener(this);
        leftChoujiangFloatLayout.setOnClickListener(this);
        leftQAFloatLayout.setOnClickListener(this);

        // 右边的按钮
        rightBackFloatLayout = (LinearLayout) mFloatLayout.findViewById(SGR.id.layout_float_back_right);
        rightAccountFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_float_account_right);
        rightKefuFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_float_kefu_right);
        rightQGroupFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_float_q_group_right);
        rightMessageFloatLayout = (LinearLayout) mFloatLayout.findViewById(SGR.id.layout_float_message_right);
        rightVoucherFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_float_voucher_right);
        rightChoujiangFloatLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.layout_float_choujiang_right);
        rightQAFloatLayout = (FrameLayout)mFloatLayout.findViewById(SGR.id.layout_float_qa_right);
        rightChouJiangRedButtonText = (TextView) mFloatLayout.findViewById(SGR.id.text_choujiang_right_red_button);
        rightVoucherRedButtonText = (TextView) mFloatLayout.findViewById(SGR.id.text_voucher_right_red_button);
        // Right-side entries get the same listener; onClick treats left and right views of a pair
        // the same.
        rightBackFloatLayout.setClickable(true);
        rightBackFloatLayout.setOnClickListener(this);
        rightAccountFloatLayout.setOnClickListener(this);
        rightKefuFloatLayout.setOnClickListener(this);
        rightQGroupFloatLayout.setOnClickListener(this);
        rightMessageFloatLayout.setOnClickListener(this);
        rightVoucherFloatLayout.setOnClickListener(this);
        rightChoujiangFloatLayout.setOnClickListener(this);
        rightQAFloatLayout.setOnClickListener(this);
        // -----------------------------
        //父节点
        mParentView = ((ViewGroup) mActivity.getWindow().getDecorView()).getChildAt(0);
        // Width stored under the zentavo_main_width preference, handed to the touch handler as its
        // horizontal bound.
        this.parentWidth = ImageUtils.getIntKeyForValue(mActivity, "zentavo_main_width");
        // update() compares the window x against half of this value to decide the side.
        screenWidth = ScreenUtils.getScreenWidth(mActivity);
        // Read at init time; 0 if the content view has not been laid out yet.
        this.parentHeight = mParentView.getHeight();

        // Gives the touch handler mHandler, so its drag and tap decisions come back as messages on
        // the main looper.
        SGFloatViewOnTouch.getInstance().setSGFloatViewOnTouch(mActivity, mHandler, this, parentWidth, parentHeight, layoutRight);

        // 获取浮窗的位置参数
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) childFloatLayout.getLayoutParams();
        // 获取手机屏幕信息
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        // 获取手机屏幕的高度
        int screenHeight = display.getHeight();
        // 计算浮窗展开Y坐标
        positionY = (screenHeight - layoutParam.height) / 2;

        // 设置浮窗监听事件
        mFloatView.setOnTouchListener(SGFloatViewOnTouch.getInstance());
        // 设置弹出窗口宽度
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置布局
        setContentView(mFloatLayout);

        // Shows the window only once, at the left edge and vertically centred, then tells the
        // touch handler that the recorded position is 0,0.
        if (!isShowing()) {
            // 显示浮窗
            showAtLocation(mParentView, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
            SGFloatViewOnTouch.getInstance().setRecodePosition(true,0,0);
        }
        // Custom activity, kefu, chat and VIP views are looked up after the window is shown; they
        // belong to the same inflated tree, so the order does not matter for lookup.
        leftCustomActLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.sg_left_custom_act_layout);
        rightCustomActLayout = (FrameLayout) mFloatLayout.findViewById(SGR.id.sg_right_custom_act_layout);
        leftCustomActText = (TextView) mFloatLayout.findViewById(SGR.id.sg_left_custom_act_text);
        rightCustomActText = (TextView) mFloatLayout.findViewById(SGR.id.sg_right_custom_act_text);
        leftCustomActLayout.setOnClickListener(this);
        rightCustomActLayout.setOnClickListener(this);

        textKefuLeftRedButton = mFloatLayout.findViewById(SGR.id.text_kefu_left_red_button);
        textKefuRightRedButton = mFloatLayout.findViewById(SGR.id.text_kefu_right_red_button);

        layoutFloatChatLeft = mFloatLayout.findViewById(SGR.id.layout_float_chat_left);
        layoutFloatChatRight = mFloatLayout.findViewById(SGR.id.layout_float_chat_right);
        layoutFloatChatLeft.setOnClickListener(this);
        layoutFloatChatRight.setOnClickListener(this);

        layoutFloatVipLeft = mFloatLayout.findViewById(SGR.id.layout_float_vip_left);
        layoutFloatVipLeft.setOnClickListener(this);
        textVipLeftRedButton = mFloatLayout.findViewById(SGR.id.text_vip_left_red_button);

        layoutFloatVipRight = mFloatLayout.findViewById(SGR.id.layout_float_vip_right);
        layoutFloatVipRight.setOnClickListener(this);
        textVipRightRedButton = mFloatLayout.findViewById(SGR.id.text_vip_right_red_button);

        // VIP entry and badge start hidden; hideOrShowMenu, which runs right after initView, may
        // show them from the preferences.
        setVipEntranceVisibility(false);
        setVipEntranceRedPointVisibility(false);
    }

    /**
     * Posts to the UI thread of the current Activity; does nothing before startFloatView has set
     * one.
     */
    public void runUiThread(Runnable action){
        if(mActivity != null){
            mActivity.runOnUiThread(action);
        }
    }

    /**
     * Requires initView to have run, since the chat views are null before that; both sides always
     * change together.
     */
    public void setChatButtonVisibility(boolean visible){
        if (visible) {
            layoutFloatChatLeft.setVisibility(View.VISIBLE);
            layoutFloatChatRight.setVisibility(View.VISIBLE);
        } else {
            layoutFloatChatLeft.setVisibility(View.GONE);
            layoutFloatChatRight.setVisibility(View.GONE);
        }
    }

    /**
     * Same precondition as setChatButtonVisibility; left and right VIP entries always match.
     */
    public void setVipEntranceVisibility(boolean visible){
        if (visible) {
            layoutFloatVipLeft.setVisibility(View.VISIBLE);
            layoutFloatVipRight.setVisibility(View.VISIBLE);
        } else {
            layoutFloatVipLeft.setVisibility(View.GONE);
            layoutFloatVipRight.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles both VIP badges; it does not write the zentavoVipEntranceRedPointSp preference,
     * which refreshFloatViewRedPoint reads for the ball badge.
     */
    public void setVipEntranceRedPointVisibility(boolean isShowRedPoint){
        if (isShowRedPoint) {
            textVipLeftRedButton.setVisibility(View.VISIBLE);
            textVipRightRedButton.setVisibility(View.VISIBLE);
        } else {
            textVipLeftRedButton.setVisibility(View.GONE);
            textVipRightRedButton.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the value returned by Util.throttleFunction, and showVoucher passes it back on the
     * next call.
     */
    long showVoucherTimeLong = 0;
    /**
     * Count of 100 ms idle ticks since startTimer; it is written on the Timer thread and reset on
     * the main thread.
     */
    private int mCnt;
    private Timer mTimer;
    /**
     * While true, every message handled by mHandler ends by cancelling the idle countdown.
     */
    private boolean mIsPopMenuShow;
    private boolean mIsFirLogin = true; // 首次登录时不调用 isStartTimer

    /**
     * 浮窗点击改变
     */
    @SuppressWarnings("deprecation")
    private void mFloatViewClick(){
        // Red-packet mode is read on each tap, so toggling the preference takes effect on the next
        // tap.
        boolean isHongbaoOpen = ImageUtils.getIntKeyForValue(mActivity, "isHongbaoOpen") == 1;
        if (isHongbaoOpen) {
            if(relativeLayout != null){
                // Cancelling the shake timer before clearing the animation stops a new shake from
                // being posted after the current one is removed.
                if(timeTimer != null){
                    timeTimer.cancel();
                }
                relativeLayout.clearAnimation();
            }

            mFloatView.setBackgroundResource(SGR.drawable.sg_hongbao_float_big);

            // A new dialog is created on every tap in red-packet mode.
            new SGHongbao2Dialog(mActivity).show();
        }

        // Runs on every call, whether or not red-packet mode is on.
        SGFloatViewOnTouch.getInstance().setIsFloatSmall(false);
    }

    /**
     * 显示菜单弹窗
     */
    private void showLayout()
    {
        // Lets the auto-close countdown count; hideLayout sets this to false to stop it.
        closePop = true;
        // Cancels the pending tuck, so the ball stays fully out while the menu is open.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A ball on the left opens the right strip, scaling in from width 0 over 200 ms; a ball on
        // the right opens the left strip with no animation.
        if (isLeft)
        {
            // 动画
            ScaleAnimation scalaAnimation = new ScaleAnimation(0, 1, 1, 1);
            scalaAnimation.setDuration(200);
            layoutRight.startAnimation(scalaAnimation);
            layoutRight.setVisibility(View.VISIBLE);
            layoutLeft.setVisibility(View.GONE);
            layoutLeft.setClickable(true);
            // The left branch builds a copy of the child params with LEFT gravity, while the right
            // branch edits the existing params in place with RIGHT gravity.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(childFloatLayout.getLayoutParams());
            params.gravity = Gravity.LEFT;
            childFloatLayout.setLayoutParams(params);
        }
        else
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childFloatLayout.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            childFloatLayout.setLayoutParams(params);

            layoutLeft.setVisibility(View.VISIBLE);
            layoutRight.setVisibility(View.GONE);
            layoutRight.setClickable(true);
        }
        // Any earlier countdown is cancelled and replaced, so only one auto-close timer runs at a
        // time.
        if (closePopTimer != null) {
            closePopTimer.cancel();
            closePopTimer = null;
        }
        closePopTimer = new Timer();
        if (closePopTask != null) {
            closePopTask.cancel();
            closePopTask = null;
        }
        closePopTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Timer threads cannot touch views, so each tick hops to the UI thread before
                // reading or changing menu state.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counts while the menu is open; once hideLayout has cleared closePop, the
                        // next tick cancels the timer and resets the count to 0.
                        if (closePop)
                        {
                            closePopNum += 1;
                        }
                        else
                        {
                            if (null != closePopTimer) {
                                closePopTimer.cancel();
                                closePopTimer = null;
                            }
                            closePopNum = 0;
                        }

                        // The first tick runs immediately, so with the count starting at 0 the
                        // eighth tick comes about 7 s after opening and closes the menu.
                        if (closePopNum == 8)
                        {
                            // hideLayout clears closePop, so the following tick stops this timer.
                            hideLayout();
                        }
                    }
                });
            }

        };

        // Fires at 0 ms and then every 1000 ms.
        closePopTimer.schedule(closePopTask, 0, 1000);
        // Marks the menu as open; update() and the position messages read this to decide whether
        // to close it.
        isLayoutHide = false;
    }

    /**
     * 隐藏菜单弹窗
     */
    private void hideLayout()
    {
        // Stops the auto-close countdown on its next tick.
        closePop = false;
        // Schedules tucking the ball 3 s later, but only if it is currently pulled out.
        timerHideFloatView();
        // Only the strip for the current side is hidden; the other is already gone.
        if (isLeft)
        {
            layoutRight.setVisibility(View.GONE);
        }
        else
        {
            layoutLeft.setVisibility(View.GONE);
        }
        isLayoutHide = true;
        // Re-evaluates the ball badge, which sub-actions in the menu may have changed.
        refreshFloatViewRedPoint();
    }

    /**
     * Screen width in pixels, set in initView and read by update().
     */
    private int screenWidth;
    /**
     * Width from preferences, handed to the touch handler as its horizontal bound.
     */
    private int parentWidth;

    /**
     * 开启定时器
     */
    private void startTimer()
    {
        // Restarts the idle countdown: after 30 ticks of 100 ms, with the first tick at 0, the
        // ball switches to its idle icon about 2.9 s later and the shake loop starts.
        SGFloatViewOnTouch.getInstance().setIsFloatSmall(false);
        mCnt = 0;
        // A cancelled Timer cannot be reused, so the old one is stopped and a new one is created
        // below.
        if (null != mTimer) {
            mTimer.cancel();
        }
        // The first call after construction skips isStartTimer(true); every later call notifies
        // the touch handler.
        if (mIsFirLogin) {
            mIsFirLogin = false;
        } else {
            SGFloatViewOnTouch.getInstance().isStartTimer(true);
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                mCnt++;
                // Once 30 ticks are reached, the idle work runs once and cancelTimer stops further
                // ticks.
                if(mCnt >= 30)
                {
                    // A new shake timer is created on every idle transition; the previous one is
                    // cancelled first, so only one shake loop runs.
                    if (timeTimer != null) {
                        timeTimer.cancel();
                    }
                    timeTimer = new Timer();
                    TimerTask task = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            mActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // dou_status is checked again on every run, so switching it
                                    // off ends the loop at the next tick.
                                    if(ImageUtils.getStringKeyForBoolValue(mActivity,"dou_status")){
                                        // Scale stays at 1 and the view swings between -10 and +10
                                        // degrees; see startShakeByViewAnim for the timing.
                                        startShakeByViewAnim(relativeLayout,1f,1f,10, 2000);
                                    }else{
                                        if(timeTimer != null){
                                            timeTimer.cancel();
                                        }
                                    }
                                }
                            });
                        }
                    };
                    // Without dou_status the shake timer is created but nothing is scheduled on
                    // it.
                    if(ImageUtils.getStringKeyForBoolValue(mActivity,"dou_status")){
                        // Repeats every 2750 ms; one shake lasts about 2200 ms, which leaves a
                        // pause of roughly 550 ms.
                        timeTimer.schedule(task,0,2750);
                    }

                    // Posted to the view's thread because this code runs on the Timer thread.
                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            mFloatView.setVisibility(View.VISIBLE);
                            // Red-packet mode shows the small red-packet icon and hides the ball
                            // badge. Otherwise the icon is the built-in drawable when no
                            // floatViewUrl is stored, or the remote image through Glide, falling
                            // back to an error drawable.
                            if (ImageUtils.getIntKeyForValue(mActivity, "isHongbaoOpen") == 1) {
                                redPointText.setVisibility(View.GONE);
                                mFloatView.setBackgroundResource(SGR.drawable.sg_hongbao_float_small);
                            } else {
                                if (TextUtils.isEmpty(ImageUtils.getStringKeyForValue(mActivity, "floatViewUrl"))) {
                                    mFloatView.setBackgroundResource(SGR.drawable.sg_toolbar_normalbtn_left);
                                } else {
                                    Glide.with(mActivity)
                                            .load(ImageUtils.getStringKeyForValue(mActivity, "floatViewUrl"))
                                            .crossFade()
                                            .error(SGR.drawable.sg_game_error_bg)
                                            .into(mFloatView);
                                }
                            }
                        }
                    });
                    // 执行完成
                    cancelTimer();
                }

            }
        }, 0,100);

        // Runs right away on each start, not when the idle work fires.
        refreshFloatViewRedPoint();
    }

    /**
     * The ball badge shows if any of six sources is set. The voucher source needs both the
     * switchCouponRed preference and a visible voucher sub-badge, and kefu comes from the
     * in-memory flag. Nothing happens before initView, apart from an error log.
     */
    public void refreshFloatViewRedPoint(){
        SGLog.i("in refresh float window red point status");
        if (mFloatView != null) {
            SGLog.i("refresh start");
            // Posted to the ball's thread, so callers on Timer or background threads can use it.
            mFloatView.post(new Runnable() {
                @Override
                public void run() {
                    // getVoucherRedPointStatus reads view visibility, so hiding the voucher
                    // sub-badges in onClick clears this source even while the preference is still
                    // 1.
                    boolean voucherRepointStatus = ImageUtils.getIntKeyForValue(mActivity, "switchCouponRed") == 1 && getVoucherRedPointStatus();
                    SGLog.i(String.format("red point var voucherRepointStatus is '%s'", voucherRepointStatus));
                    boolean customActRepointStatus = ImageUtils.getIntKeyForValue(mActivity, "spCustomActOpen") == 1 && ImageUtils.getIntKeyForValue(mActivity, "spCustomActRedPoint") == 1;
                    SGLog.i(String.format("red point var customActRepointStatus is '%s'", customActRepointStatus));
                    boolean QARedPointStatus = ImageUtils.getIntKeyForValue(mActivity, "spQaRedPoint") == 1;
                    SGLog.i(String.format("red point var QARedPointStatus is '%s'", QARedPointStatus));
                    boolean lotteryRedPointStatus = ImageUtils.getIntKeyForValue(mActivity, "lottery_red_point") == 1;
                    SGLog.i(String.format("red point var lotteryRedPointStatus is '%s'", lotteryRedPointStatus));
                    SGLog.i(String.format("red point var kefuRedPointStatus is '%s'", kefuRedPointStatus));
                    boolean vipKefuRedPointStatus = ImageUtils.getIntKeyForValue(mActivity, "zentavoVipEntranceRedPointSp") == 1;
                    SGLog.i(String.format("red point var vipKefuRedPointStatus is '%s'", vipKefuRedPointStatus));
                    if (voucherRepointStatus || lotteryRedPointStatus || QARedPointStatus || customActRepointStatus || kefuRedPointStatus || vipKefuRedPointStatus) {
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

    /**
     * Called on every window move. While the menu is open, a horizontal move of more than 5 px
     * closes it: from oldX 100, x 108 closes the menu, but x 104 does not.
     */
    @Override
    public void update(int x, int y, int w, int h, boolean force) {

        if (!isLayoutHide){
            if (x - oldX > 5 || x - oldX < -5){
                hideLayout();
                // layoutRight is also hidden directly, whichever side hideLayout handled.
                layoutRight.setVisibility(View.GONE);
            }
        }

        // Side threshold is half the screen width; on a 1080 px screen, x 541 counts as right and
        // x 540 as left.
        if (x > screenWidth/2) {
            isLeft = false;
        } else {
            isLeft = true;
        }
        oldX = x;
        // The window moves only after the side and drag state are updated.
        super.update(x, y, w, h, force);
    }

    /**
     * 取消定时器
     */
    private void cancelTimer()
    {
        // Stops the idle counter; startTimer always creates a new Timer, because a cancelled one
        // cannot be scheduled again.
        if (null != mTimer) {
            mTimer.cancel();
        }
        mCnt=0;
    }

    /**
     * 时光浮窗销毁
     */
    public void onDestroyFloatView()
    {
        // Dismisses the window, tells the touch handler, cancels every instance timer and drops
        // the singleton. The static badge poll keeps running, but its task skips work while
        // mInstance is null.
        if (isShowing())
        {
            dismiss();
        }
        mPosition = POSITIONLEFT;
        SGFloatViewOnTouch.getInstance().setIsPopShow(false);
        SGFloatViewOnTouch.getInstance().onDestory();
        cancelTimer();
        if (timeTimer != null) {
            timeTimer.cancel();
            timeTimer = null;
        }
        if (closePopTimer != null) {
            closePopTimer.cancel();
            closePopTimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The next getInstance call builds a new object, so initView runs again on the next
        // startFloatView.
        mInstance = null;
    }

    /**
     * Builds a scale and a rotation and plays them together. The pivot is at 70% of the view's
     * width and height, so the swing centres near its lower right area.
     */
    private void startShakeByViewAnim(final View view, float scaleBegin,
                                              float scaleEnd, float shakeDegrees,
                                              long duration) {
        if(view == null){
            return;
        }
        Animation scaleAnim = new ScaleAnimation(scaleBegin, scaleEnd,
                scaleBegin, scaleEnd);
        Animation rotateAnim = new RotateAnimation(-shakeDegrees, shakeDegrees,
                Animation.RELATIVE_TO_SELF, 0.7f,
                Animation.RELATIVE_TO_SELF, 0.7f);
        scaleAnim.setDuration(duration);
        // Each swing lasts duration/10, which is 200 ms for 2000 ms. REVERSE with 10 repeats gives
        // 11 back-and-forth swings, about 2200 ms in total.
        rotateAnim.setDuration(duration / 10);
        rotateAnim.setRepeatMode(Animation.REVERSE);
        rotateAnim.setRepeatCount(10);
        // false keeps each child's own interpolator instead of a shared one.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(rotateAnim);
        this.smallAnimationSet = animationSet;
        view.startAnimation(animationSet);
    }


    /**
     * Matches the clicked view by reference against each entry. The checks are independent ifs, so
     * any click, even one that matches nothing, ends with the badge refresh.
     */
    @Override
    public void onClick(View v) {
        if(v == rightBackFloatLayout || v == leftBackFloatLayout) {
            hideLayout();
        }
        if(v == leftAccountFloatLayout || v == rightAccountFloatLayout) {
            SGHomeDialog.getInstance(mActivity, null).show();
            hideLayout();
        }
        if(v == leftVoucherFloatLayout || v == rightVoucherFloatLayout) {
            // Common request parameters are appended as the query of the coupon page address.
            String param = Util.getCommonParams(mActivity);
            SGLog.i("优惠劵地址：" + BaseService.ZENTAVO_DOMAIN + "/sdk/coupon/h5Coupon?" + param);
            SGVoucherDialog.getInstance(mActivity, BaseService.ZENTAVO_DOMAIN + "/sdk/coupon/h5Coupon?" + param , null).show();
            hideLayout();
            // Opening vouchers hides both voucher sub-badges, which clears the voucher source in
            // refreshFloatViewRedPoint; the switchCouponRed preference is left unchanged.
            leftVoucherRedButtonText.setVisibility(View.GONE);
            rightVoucherRedButtonText.setVisibility(View.GONE);
        }
        // The lottery entry opens the lottery page through showVoucherDialog and then closes the
        // menu.
        if(v == leftChoujiangFloatLayout || v == rightChoujiangFloatLayout) {
            showVoucherDialog();
            hideLayout();
        }

        // Reads the witchQQ int and the service chat URL, clears the kefu badge, then passes both
        // to Util.dumpQQ; the menu stays open.
        if(v == leftKefuFloatLayout || v == rightKefuFloatLayout) {
            final int qqId = ImageUtils.getIntKeyForValue(mActivity, "witchQQ");
            final String chatUrl = SGUtils.getInstance().getKfUrl(mActivity);
            hideKefuRedPoint();
            Util.dumpQQ(mActivity, qqId, chatUrl);
        }
        // Uses the group key stored in qqGroupKeySp; initIconVisibility shows this entry only when
        // that key is non-empty.
        if(v == leftQGroupFloatLayout || v == rightQGroupFloatLayout) {
            String key = ImageUtils.getStringKeyForValue(mActivity, "qqGroupKeySp");
            Util.joinQQGroup(key, mActivity);
        }
        // Reached through the knowText listener in showVoucher. switchMyCoupon is set to 1 only
        // when switchMyCouponFather is 1 and switchMyCoupon is still 0.
        if(v == knowText){
            if (ImageUtils.getIntKeyForValue(mActivity, "switchMyCouponFather") == 1 && ImageUtils.getIntKeyForValue(mActivity, "switchMyCoupon") == 0) {
                ImageUtils.setSharePreferences(mActivity, "switchMyCoupon", 1);
            }
            // Computes the ball's vertical centre as a fraction of screen height, used as the
            // pivot for the shrink: a top of 900 plus half of a 100 px height gives 950, and 950
            // over 1900 gives 0.5.
            int[] location = new int[2];
            mFloatView.getLocationOnScreen(location);
            int xPosition = location[0];
            int yPosition = location[1];
            yPosition += mFloatView.getLayoutParams().height / 2;
            float y =  (float) yPosition / ScreenUtils.getScreenHeight(mActivity);
            ScaleAnimation animation;
            // The pivot X, relative to the parent, is 0 on the left and 1 on the right, so the
            // overlay shrinks toward the side the ball is on.
            if (isLeft) {
                animation = new ScaleAnimation(1,0,1,0, Animation.RELATIVE_TO_PARENT,0f, Animation.RELATIVE_TO_SELF, y);
            } else {
                animation = new ScaleAnimation(1,0,1,0, Animation.RELATIVE_TO_PARENT,1f, Animation.RELATIVE_TO_SELF, y);
            }
            animation.setDuration(500);
            // fillAfter keeps the overlay at zero scale until the end listener hides it.
            animation.setFillAfter(true);
            animation.setRepeatCount(0);
            voucherLinearLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the shrink the overlay is set to GONE and its animation is cleared, so
                    // it would appear at full size if shown again.
                    voucherLinearLayout.setVisibility(View.GONE);
                    voucherLinearLayout.clearAnimation();
                    voucherLinearLayout.invalidate();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // Clears the Q&A badge in the preference and on both sides before opening the Q&A page.
        if(v==leftQAFloatLayout || v==rightQAFloatLayout) {
            ImageUtils.setSharePreferences(mActivity, "spQaRedPoint", 0);
            leftQaRedButtonText.setVisibility(View.GONE);
            rightQaRedButtonText.setVisibility(View.GONE);
            SGUnionWebViewDialog.getInstance(mActivity, ImageUtils.getStringKeyForValue(mActivity, "qaUrl"), false).show();
        }
        // Clears the custom activity flag and then hides its badges and the ball badge; the
        // refresh at the end of onClick rebuilds the ball badge from every source.
        if(v==leftCustomActLayout || v==rightCustomActLayout) {
            ImageUtils.setSharePreferences(mActivity, "spCustomActRedPoint", 0);
            showCustomActRedPoint();
            SGUnionWebViewDialog.getInstance(mActivity, ImageUtils.getStringKeyForValue(mActivity, "sgSPCustomActUrl"), true).show();
        }

        // Opens the chat page in the web dialog, with the common parameters appended after "?".
        if(v == layoutFloatChatLeft || v == layoutFloatChatRight){
            SGLog.i("layoutFloatChatLeft clicked");
            String url = ImageUtils.getStringKeyForValue(mActivity, "");
            String params = Util.getCommonParams(mActivity);
            SGUnionWebViewDialog.getInstance(mActivity, url + "?" + params, false).show();
            SGLog.i("layoutFloatChatLeft clicked");
        }
        // Opens the VIP page, joining the common parameters with "&" when the stored URL already
        // has a query, for example "/p?a=1", and with "?" otherwise, for example "/p"; an empty
        // URL only shows a toast.
        if(v == layoutFloatVipLeft || v == layoutFloatVipRight) {
            String url = ImageUtils.getStringKeyForValue(mActivity, "zentavoVipEntranceUrlSp");
            SGLog.i("layoutFloatVipLeft clicked");
            if (!TextUtils.isEmpty(url)) {
                String joinStr = "?";
                if (url.contains("?")) joinStr = "&";
                SGLog.i(String.format("vip service url: %s", url + joinStr + Util.getCommonParams(mActivity)));
                SGUnionWebViewDialog.getInstance(mActivity, url + joinStr + Util.getCommonParams(mActivity), false).show();
            } else {
                ToastUtils.toastShow(mActivity, "未配置服务链接");
            }
        }
        // Runs after every click branch, so the ball badge always reflects any preference changed
        // above.
        refreshFloatViewRedPoint();
    }

    /**
     * Opens the lottery page on the UI thread; does nothing before an Activity is set.
     */
    public void showVoucherDialog() {
        if (mActivity == null) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String param = Util.getCommonParams(mActivity);
                SGVoucherDialog.getInstance(mActivity, BaseService.ZENTAVO_DOMAIN + "/sdk/lottery/h5Lottery?" + param , null).show();
            }
        });
    }

    /**
     * Reads current view visibility instead of a preference, so it depends on views changed by
     * initIconVisibility, setVoucherRedPointStatus and onClick.
     */
    private boolean getVoucherRedPointStatus() {
        return leftVoucherRedButtonText.getVisibility() == View.VISIBLE || rightVoucherRedButtonText.getVisibility() == View.VISIBLE;
    }

    /**
     * Posted to the main looper so any thread can call it. It acts only when the coupon entry is
     * enabled, and saves switchCouponRed so initIconVisibility restores the badge on the next
     * start.
     */
    public void setVoucherRedPointStatus(final boolean isShow) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ImageUtils.getIntKeyForValue(mActivity, "switchCoupon") == 1) {
                    if (isShow) {
                        leftVoucherRedButtonText.setVisibility(View.VISIBLE);
                        rightVoucherRedButtonText.setVisibility(View.VISIBLE);
                        ImageUtils.setSharePreferences(mActivity, "switchCouponRed", 1);
                    } else {
                        leftVoucherRedButtonText.setVisibility(View.GONE);
                        rightVoucherRedButtonText.setVisibility(View.GONE);
                        ImageUtils.setSharePreferences(mActivity, "switchCouponRed", 0);
                    }
                    refreshFloatViewRedPoint();
                }
            }
        });
    }

    /**
     * Sets both custom activity badges and the ball badge from this single flag. Callers that want
     * the combined state across every source must follow it with refreshFloatViewRedPoint, as
     * onClick does.
     */
    public void showCustomActRedPoint(){
        if(1==ImageUtils.getIntKeyForValue(mActivity,"spCustomActRedPoint")){
            leftCustomActText.setVisibility(View.VISIBLE);
            rightCustomActText.setVisibility(View.VISIBLE);
            redPointText.setVisibility(View.VISIBLE);
        }else{
            leftCustomActText.setVisibility(View.GONE);
            rightCustomActText.setVisibility(View.GONE);
            redPointText.setVisibility(View.GONE);
        }
    }

    /**
     * Entry visibility runs first because it sets the voucher sub-badges, which the ball badge
     * refresh then reads through getVoucherRedPointStatus.
     */
    private void hideOrShowMenu(){
        initIconVisibility();
        initIconRedPoint();
        refreshFloatViewRedPoint();
    }

    /**
     * Applies the lottery, Q&A and custom activity badges from their preferences; each pair of
     * left and right views always matches.
     */
    private void initIconRedPoint(){
        if(1 == ImageUtils.getIntKeyForValue(mActivity, "lottery_red_point")){
            leftChouJiangRedButtonText.setVisibility(View.VISIBLE);
            rightChouJiangRedButtonText.setVisibility(View.VISIBLE);
        }else{
            leftChouJiangRedButtonText.setVisibility(View.GONE);
            rightChouJiangRedButtonText.setVisibility(View.GONE);
        }
        if(1 == ImageUtils.getIntKeyForValue(mActivity, "spQaRedPoint")){
            leftQaRedButtonText.setVisibility(View.VISIBLE);
            rightQaRedButtonText.setVisibility(View.VISIBLE);
        }else{
            leftQaRedButtonText.setVisibility(View.GONE);
            rightQaRedButtonText.setVisibility(View.GONE);
        }
        if(1 == ImageUtils.getIntKeyForValue(mActivity, "spCustomActRedPoint")){
            leftCustomActText.setVisibility(View.VISIBLE);
            rightCustomActText.setVisibility(View.VISIBLE);
        }else{
            leftCustomActText.setVisibility(View.GONE);
            rightCustomActText.setVisibility(View.GONE);
        }
    }

    /**
     * Counts each entry it shows. With only kefu, account and coupon enabled, mIconCount is 3, and
     * resetWidth sizes both strips to 60 + 40 × 3 = 180 dp.
     */
    private void initIconVisibility(){
        mIconCount = 0;
        boolean qqMenu = ImageUtils.getIntKeyForValue(mActivity, "switchKefu") == 1;
        if(qqMenu){
            mIconCount++;
            leftKefuFloatLayout.setVisibility(View.VISIBLE);
            rightKefuFloatLayout.setVisibility(View.VISIBLE);
        }else{
            leftKefuFloatLayout.setVisibility(View.GONE);
            rightKefuFloatLayout.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(ImageUtils.getStringKeyForValue(mActivity, "qqGroupKeySp"))){
            mIconCount++;
            leftQGroupFloatLayout.setVisibility(View.VISIBLE);
            rightQGroupFloatLayout.setVisibility(View.VISIBLE);
        }else{
            leftQGroupFloatLayout.setVisibility(View.GONE);
            rightQGroupFloatLayout.setVisibility(View.GONE);
        }
        if(ImageUtils.getIntKeyForValue(mActivity, "switchUserInfo") == 1){
            mIconCount++;
            leftAccountFloatLayout.setVisibility(View.VISIBLE);
            rightAccountFloatLayout.setVisibility(View.VISIBLE);
        }else{
            leftAccountFloatLayout.setVisibility(View.GONE);
            rightAccountFloatLayout.setVisibility(View.GONE);
        }
        if(ImageUtils.getIntKeyForValue(mActivity, "switchGift") == 1){
            mIconCount++;
            leftMessageFloatLayout.setVisibility(View.VISIBLE);
            rightMessageFloatLayout.setVisibility(View.VISIBLE);
        }else{
            leftMessageFloatLayout.setVisibility(View.GONE);
            rightMessageFloatLayout.setVisibility(View.GONE);
        }
        // The coupon sub-badges show only when the coupon entry itself is shown and
        // switchCouponRed is 1; otherwise they are hidden.
        if(ImageUtils.getIntKeyForValue(mActivity, "switchCoupon") == 1){
            mIconCount++;
            leftVoucherFloatLayout.setVisibility(View.VISIBLE);
            rightVoucherFloatLayout.setVisibility(View.VISIBLE);
            if (ImageUtils.getIntKeyForValue(mActivity, "switchCouponRed") == 1) {
                leftVoucherRedButtonText.setVisibility(View.VISIBLE);
                rightVoucherRedButtonText.setVisibility(View.VISIBLE);
            } else {
                leftVoucherRedButtonText.setVisibility(View.GONE);
                rightVoucherRedButtonText.setVisibility(View.GONE);
            }
        } else{
            leftVoucherFloatLayout.setVisibility(View.GONE);
            rightVoucherFloatLayout.setVisibility(View.GONE);
            leftVoucherRedButtonText.setVisibility(View.GONE);
            rightVoucherRedButtonText.setVisibility(View.GONE);
        }

        if(1 == ImageUtils.getIntKeyForValue(mActivity, "user_lottery_switch")){
            mIconCount++;
            leftChoujiangFloatLayout.setVisibility(View.VISIBLE);
            rightChoujiangFloatLayout.setVisibility(View.VISIBLE);
        }else{
            leftChoujiangFloatLayout.setVisibility(View.GONE);
            rightChoujiangFloatLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(ImageUtils.getStringKeyForValue(mActivity, "qaUrl"))) {
            mIconCount++;
            leftQAFloatLayout.setVisibility(View.VISIBLE);
            rightQAFloatLayout.setVisibility(View.VISIBLE);
        } else {
            leftQAFloatLayout.setVisibility(View.GONE);
            rightQAFloatLayout.setVisibility(View.GONE);
        }
        if (1 == ImageUtils.getIntKeyForValue(mActivity, "spCustomActOpen")) {
            mIconCount++;
            leftCustomActLayout.setVisibility(View.VISIBLE);
            rightCustomActLayout.setVisibility(View.VISIBLE);
        } else {
            leftCustomActLayout.setVisibility(View.GONE);
            rightCustomActLayout.setVisibility(View.GONE);
        }
        if (1 == ImageUtils.getIntKeyForValue(mActivity, "communitySwitch")) {
            mIconCount++;
            setChatButtonVisibility(true);
        } else {
            setChatButtonVisibility(false);
        }
        // The VIP badge follows its preference only while the entry is shown; when the entry is
        // off, the badge is left as it was.
        if (1 == ImageUtils.getIntKeyForValue(mActivity, "zentavoVipEntranceSp")) {
            mIconCount++;
            setVipEntranceVisibility(true);
            if (1 == ImageUtils.getIntKeyForValue(mActivity, "zentavoVipEntranceRedPointSp")) {
                setVipEntranceRedPointVisibility(true);
            } else {
                setVipEntranceRedPointVisibility(false);
            }
        } else {
            setVipEntranceVisibility(false);
        }
        resetWidth();
    }

    /**
     * Both strips get the same size: 40 dp high and 60 dp plus 40 dp per visible entry, so 0
     * entries give 60 dp and 5 give 260 dp, converted to pixels with dip2px.
     */
    private void resetWidth(){
        FrameLayout.LayoutParams layoutParams_left = (FrameLayout.LayoutParams) layoutLeft.getLayoutParams();
        FrameLayout.LayoutParams layoutParams_right = (FrameLayout.LayoutParams) layoutRight.getLayoutParams();
        int widthAll = 60 + (40*mIconCount);
        layoutParams_left.width = ImageUtils.dip2px(mActivity, widthAll);
        layoutParams_right.width = ImageUtils.dip2px(mActivity, widthAll);
        layoutParams_left.height = ImageUtils.dip2px(mActivity, 40);
        layoutParams_right.height = ImageUtils.dip2px(mActivity, 40);

        layoutLeft.setLayoutParams(layoutParams_left);
        layoutRight.setLayoutParams(layoutParams_right);
    }

    /**
     * left is the child container's start margin in pixels: negative tucks the ball, and 0 shows
     * it fully. On the right side any negative value becomes a margin of 75. The margin change is
     * posted to the main looper, so the Timer thread can call this.
     */
    private void setFloatViewShowAndHide(final int left){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams floatParams = (FrameLayout.LayoutParams) childFloatLayout.getLayoutParams();
                if (isLeft) {
                    floatParams.setMarginStart(left);
                } else {
                    if (left < 0) {
                        floatParams.setMarginStart(75);
                    } else {
                        floatParams.setMarginStart(left);
                    }
                }
                childFloatLayout.setLayoutParams(floatParams);
            }
        });

        // Checked right away, not in the posted runnable; a full pull-out schedules the re-tuck.
        if(left == 0){
            timerHideFloatView();
        }
    }
    /**
     * Only when the ball is out, a one-shot 3000 ms timer tucks it again. The task re-checks the
     * flag because handler messages may have tucked or changed it in the meantime.
     */
    private void timerHideFloatView(){
        if(!isFloatViewHide ){
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if(!isFloatViewHide){
                        // Runs on the Timer thread; setFloatViewShowAndHide posts the margin
                        // change to the main looper.
                        setFloatViewShowAndHide(-(mFloatView.getLayoutParams().width/2));
                        isFloatViewHide = true;
                    }
                }
            };
            timer.schedule(timerTask,3000);
        }
    }

    /**
     * Posted to the layout's thread and a no-op before initView. For ICON_ID_QA it clears the
     * badge preference, and if either Q&A entry is visible it hides both and decrements the count
     * once, so a repeated call does not decrement again.
     */
    public void hideIcon(final Context context,final int iconId){
        if (mFloatLayout != null) {
            mFloatLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (iconId == ICON_ID_QA) {
                        ImageUtils.setSharePreferences(context, "spQaRedPoint", 0);
                        if (leftQAFloatLayout.getVisibility() == View.VISIBLE || rightQAFloatLayout.getVisibility() == View.VISIBLE) {
                            leftQAFloatLayout.setVisibility(View.GONE);
                            rightQAFloatLayout.setVisibility(View.GONE);
                            refreshFloatViewRedPoint();
                            mIconCount--;
                        }
                    }
                    // Keeps the count from going negative before resetWidth turns it into a width.
                    if (mIconCount < 0) {
                        mIconCount = 0;
                    }
                    resetWidth();
                }
            });
        }
    }

    /**
     * Throttled through Util.throttleFunction under the key "showVoucher" with the argument 2.
     * Each call builds a fresh overlay, loads the image, and counts down 5 s before hiding it and
     * running done.
     */
    public void showVoucher(final String imageUrl, final Runnable done) {

        SGLog.i("代金券广告2");

        showVoucherTimeLong = Util.throttleFunction("showVoucher", showVoucherTimeLong, 2, new Runnable() {
            @Override
            public void run() {
                try {
                    LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The previous overlay is detached from its parent first, so repeated calls do
                    // not stack overlays in the content view.
                    if(voucherLinearLayout != null){
                        ViewGroup p = (ViewGroup)voucherLinearLayout.getParent();
                        if(p != null){
                            p.removeView(voucherLinearLayout);
                        }
                    }
                    voucherLinearLayout = (LinearLayout) inflater.inflate(SGR.layout.sg_voucher , null);

                    knowText = (TextView) voucherLinearLayout.findViewById(SGR.id.text_know);
                    final TextView tips = (TextView) voucherLinearLayout.findViewById(SGR.id.sg_title);
                    final ImageView img = (ImageView) voucherLinearLayout.findViewById(SGR.id.img_voucher);
                    Glide.with(mActivity).load(imageUrl).crossFade()
							.error(SGR.drawable.sg_game_error_bg).into(img);
                    // The button runs done and then this class's onClick, which matches knowText
                    // and plays the shrink animation.
                    knowText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            done.run();
                            SGFloatView.this.onClick(v);
                        }
                    });

                    voucherLinearLayout.setVisibility(View.VISIBLE);
                    // The first tick comes after 1000 ms, when the count goes from 5 to 4 and the
                    // title shows "(4s关闭)". The fifth tick, at 5 s, reaches 0, runs done on the
                    // Timer thread, cancels the task and hides the overlay.
                    new Timer().schedule(new TimerTask() {
                        private int timerCount = 5;

                        @Override
                        public void run() {
                            --this.timerCount;
                            if (voucherLinearLayout != null) {
                                voucherLinearLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Text changes are posted to the overlay's thread because
                                        // this runs on the Timer thread.
                                        tips.setText(String.format("(%ss关闭)", timerCount));
                                    }
                                });
                            }

                            if (this.timerCount <= 0) {

                                done.run();

                                cancel();
                                if (voucherLinearLayout != null) {
                                    voucherLinearLayout.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            voucherLinearLayout.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        }
                    }, 1000, 1000);
                    // FILL_PARENT in both directions, so the overlay covers the Activity's content
                    // area.
                    ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    mActivity.addContentView(voucherLinearLayout, layoutParams1);
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens Q&A through the same onClick branch as a tap; it needs an Activity and the inflated
     * left Q&A entry.
     */
    public void enterQuestionDialog() {
        if (mActivity != null && leftQAFloatLayout != null) {
            leftQAFloatLayout.performClick();
        }
    }

    /**
     * Clears the lottery badge in the preference and on both entries, then refreshes the ball
     * badge; posted to the layout's thread and a no-op before initView.
     */
    public void hideActivitiesDrawRedPoint(){
        if (mFloatLayout != null) {
            mFloatLayout.post(new Runnable() {
                @Override
                public void run() {
                    ImageUtils.setSharePreferences(mActivity, "lottery_red_point", 0);
                    leftChouJiangRedButtonText.setVisibility(View.GONE);
                    rightChouJiangRedButtonText.setVisibility(View.GONE);
                    refreshFloatViewRedPoint();
                }
            });
        }
    }

    /**
     * Not posted, so call it on the UI thread. The flag is set only when both kefu badge views
     * exist, but the ball badge refresh always runs.
     */
    public void showKeFuRedPoint(){
        if(textKefuLeftRedButton != null && textKefuRightRedButton != null){
            textKefuLeftRedButton.setVisibility(View.VISIBLE);
            textKefuRightRedButton.setVisibility(View.VISIBLE);
            kefuRedPointStatus = true;
        }
        refreshFloatViewRedPoint();
    }

    /**
     * Also called from the kefu click in onClick; it clears the in-memory flag that
     * refreshFloatViewRedPoint reads.
     */
    public void hideKefuRedPoint(){
        if(textKefuLeftRedButton != null && textKefuRightRedButton != null){
            textKefuLeftRedButton.setVisibility(View.GONE);
            textKefuRightRedButton.setVisibility(View.GONE);
            kefuRedPointStatus = false;
        }
        refreshFloatViewRedPoint();
    }

    /**
     * Only the "vip" tag changes anything; other tags just refresh the ball badge. A null tag
     * throws NullPointerException from the string switch.
     */
    public void hideRedPoint(String redPointTag) {
        if (mFloatView == null || mActivity == null) {
            return;
        }
        switch (redPointTag) {
            case "vip":
                setVipEntranceRedPointVisibility(false);
                break;
        }
        refreshFloatViewRedPoint();
    }

    /**
     * Request results are ignored; the callback body is empty.
     */
    @Override
    public void onSGRequestFinished(String action, Object object)
    {

    }

    /**
     * Bound to the main looper and created when the instance is built, before initView hands it to
     * SGFloatViewOnTouch, so every case below runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            // 隐藏或显示判断过滤
            SGLog.i("msg.what:" + msg.what);
            switch (msg.what)
            {
                // Hides the whole inflated layout; the popup window itself stays showing.
                case SGFloatViewOnTouch.MSG_HIDE: // 浮窗隐藏
                    mFloatLayout.setVisibility(View.GONE);
                    break;

                // Restarts the idle countdown before making the layout visible again.
                case SGFloatViewOnTouch.MSG_SHOW:
                    startTimer();
                    mFloatLayout.setVisibility(View.VISIBLE);
                    SGFloatViewOnTouch.getInstance().setIsPopShow(false);
                    break;
                // Marks the menu as tapped and stops the idle countdown; mIsPopMenuShow stays true
                // until MSG_POP_HIDE.
                case SGFloatViewOnTouch.MSG_POP_SHOW://设置已经点击:
                    mIsPopMenuShow = true;
                    SGFloatViewOnTouch.getInstance().setIsPopShow(true);
                    cancelTimer();
                    break;

                case SGFloatViewOnTouch.MSG_POP_CANCEL://取消点击
                    SGFloatViewOnTouch.getInstance().setIsPopShow(false);
                    break;
                // Clears the tapped state and restarts the idle countdown.
                case SGFloatViewOnTouch.MSG_POP_HIDE:
                    mIsPopMenuShow = false;
                    SGFloatViewOnTouch.getInstance().setIsPopShow(false);
                    startTimer();
                    break;
                // A tap on a tucked ball first pulls it out. A further tap toggles the menu, or in
                // red-packet mode only restarts the idle countdown.
                case POSITIONLEFT: // 左边
                case POSITIONRIGHT: // 右边

                    if (isFloatViewHide) {
                        isFloatViewHide = false;
                        setFloatViewShowAndHide(0);
                    }else{
                        boolean isHongbaoOpen = ImageUtils.getIntKeyForValue(mActivity, "isHongbaoOpen") == 1;
                        if (!isHongbaoOpen) {
                            if (isLayoutHide) {
                                showLayout();
                            } else {
                                hideLayout();
                            }
                        } else  {
                            startTimer();
                        }
                    }

                    // A Boolean true in obj forces the menu closed. A non-Boolean obj throws
                    // ClassCastException and a null obj throws on unboxing; both are caught and
                    // logged.
                    try {
                        boolean resultValue = (boolean) msg.obj;
                        if (resultValue) {
                            hideLayout();
                        }
                    } catch (Exception e) {
                        SGLog.e("msg.obj 不为boolean值");
                    }

                    break;

                // A tucked ball is pulled out first; once out, a tap runs the red-packet click.
                case SGFloatViewOnTouch.MSG_TAP_HONGBAO://红包恢复到小球
                    if(isFloatViewHide){
                        if( mFloatView != null){
                            setFloatViewShowAndHide(0);
                            isFloatViewHide = false;
                        }
                    }else{
                        mFloatViewClick();
                    }

                    break;
                // Cancels the tuck timer and, when arg1 is 1, closes an open menu. It also stops
                // the idle countdown and pulls a tucked ball out. isFloatViewHide stays true here,
                // so the timerHideFloatView call inside setFloatViewShowAndHide(0) schedules
                // nothing.
                case SGFloatViewOnTouch.MSG_EXPAND://取消定时器并展开浮窗
                    if(timer != null){
                        timer.cancel();
                        timer = null;
                    }
                    if(!isLayoutHide && msg.arg1 == 1){
                        hideLayout();
                    }
                    cancelTimer();
                    if(isFloatViewHide){
                        setFloatViewShowAndHide(0);
                    }
                    if(timer != null){
                        timer.cancel();
                        timer = null;
                    }
                    break;
            }
            // Runs after every message, so while the menu is marked tapped, a startTimer from any
            // case is cancelled straight away.
            if(mIsPopMenuShow){
                cancelTimer();
            }
        }
    };
}
