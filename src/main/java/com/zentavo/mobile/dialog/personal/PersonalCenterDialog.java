/*
 * Shows a personal-center panel as a full-screen dialog fragment. The panel has the account name,
 * the bind-phone and real-name rows, a logout button and a row of feature icons with red points.
 * `onCreate`/`onCreateView`/`initView` read the session and shared-preference switches, give each
 * enabled feature the next free icon slot, and wire click actions. `onStart` then sizes the
 * window: a bottom sheet in portrait, a left-anchored column in landscape. Row and icon taps open
 * child fragments in a side container, through `startFragmentContainerShowAimation` and then
 * `replaceFragment`. Other code can update red points or close the dialog through the static
 * `commonHandler`.
 */
package com.zentavo.mobile.dialog.personal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.SGListeners;
import com.zentavo.mobile.ZentaVoCallBackListener;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.custom.SGProgressDialog;
import com.zentavo.mobile.dialog.SGFloatMenuDialog;
import com.zentavo.mobile.dialog.SGUnionWebViewDialog;
import com.zentavo.mobile.dialog.common.SGTipDialog;
import com.zentavo.mobile.dialog.personal.components.RedPointIcon;
import com.zentavo.mobile.dialog.personal.fragments.BinddingPhoneFragment;
import com.zentavo.mobile.dialog.personal.fragments.ChangePasswordFragment;
import com.zentavo.mobile.dialog.personal.fragments.CommonWebViewFragment;
import com.zentavo.mobile.dialog.personal.fragments.RealNameFragment;
import com.zentavo.mobile.floatView.SGNewFloatView;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.Constants;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.SGUtils;
import com.zentavo.mobile.utils.ScreenUtils;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.sdk.net.service.BaseService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the two success-listener interfaces so the real-name and bind-phone fragments, which
 * are constructed with this dialog, have an object of those types to report to. One `onClick`
 * serves every row, button and the background container.
 */
public class PersonalCenterDialog extends DialogFragment implements SGListeners.OnBindPhoneSucListener, SGListeners.OnFcmSucListener, View.OnClickListener {
    /**
     * Set from the configuration in `onCreate` and set again in `onStart`. It decides how many
     * icons fit on the main row and whether fragments open by a visibility swap (portrait) or a
     * width animation (landscape).
     */
    boolean isPort = false;
    private LinearLayout containerView;
    private FrameLayout mLeftContentLayout;
    private View mAccountContainerLayout;
    private View mFragmentLayout;
    LinearLayout mFragmentContainer;
    private View mCloseBtn;
    private View mLogoutBtn;
    private LinearLayout mChangePwdLayout;
    private LinearLayout mBindPhoneLayout;
    private LinearLayout mFcmLayout;

    private TextView mAccountText;
    private TextView mbindPhoenStatus;
    private TextView mFcmStatus;
    private TextView myVoucherText;
    FragmentManager mFragmentManager;
    ChangePasswordFragment changePasswordFragment;
    RealNameFragment realNameFragment;
    BinddingPhoneFragment binddingPhoneFragment;

    /**
     * Kept far above the `ICON_INDEX` values (-1 to 9), so a close request can never be read as an
     * icon update by `commonHandler`.
     */
    public static final int WHAT_CLOSE_NOTICE = 10001;

    /**
     * Static and replaced every time a dialog instance is constructed. `onDismiss` sets it to
     * null, so any sender must null-check it and only reaches the most recently created dialog.
     */
    public static Handler commonHandler;

    private RedPointIcon accountRedPointIcon;

    private RedPointIcon customActRedPointIcon;

    private RedPointIcon qaRedPointIcon;

    private RedPointIcon voucherPointIcon;

    private RedPointIcon vipRedPointIcon;

    private RedPointIcon kefuRedPointIcon;
    
    private RedPointIcon qgroupRedPointIcon;

    private RedPointIcon chatRedPointIcon;

    private RedPointIcon lotteryRedPointIcon;

    private RedPointIcon moreIconsBtn;

    public PersonalCenterDialog() {
        // `Handler(Callback)` binds to the looper of the constructing thread, so the dialog must
        // be created on a thread that has one, normally the main thread.
        commonHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                try {

                    // Dismiss is requested here, and the method returns false right away so no
                    // icon case runs for this message.
                    if (msg.what == WHAT_CLOSE_NOTICE) {
                        dismiss();
                        return false;
                    }

                    // For cases KE_FU to CHAT, msg.what is the ICON_INDEX value of the target icon,
                    // and arg1 is the red point status to apply, 1 to show the point and 0 to hide
                    // it.
                    int arg1 = msg.arg1;
                    switch (msg.what) {
                        case ICON_INDEX.KE_FU:
                            setRedPointIconStatus(kefuRedPointIcon, arg1, ICON_INDEX.KE_FU);
                            break;
                        case ICON_INDEX.Q_GORUP:
                            setRedPointIconStatus(qgroupRedPointIcon, arg1, ICON_INDEX.Q_GORUP);
                            break;
                        case ICON_INDEX.VOUCHER:
                            setRedPointIconStatus(voucherPointIcon, arg1, ICON_INDEX.VOUCHER);
                            break;
                        case ICON_INDEX.CUSTOM_ACT:
                            setRedPointIconStatus(customActRedPointIcon, arg1, ICON_INDEX.CUSTOM_ACT);
                            break;
                        case ICON_INDEX.QA:
                            setRedPointIconStatus(qaRedPointIcon, arg1, ICON_INDEX.QA);
                            break;
                        case ICON_INDEX.H5_LOTTERY:
                            setRedPointIconStatus(lotteryRedPointIcon, arg1, ICON_INDEX.H5_LOTTERY);
                            break;
                        case ICON_INDEX.CHAT:
                            setRedPointIconStatus(chatRedPointIcon, arg1, ICON_INDEX.CHAT);
                            break;

                        // MY_VOUCHER has no icon to update; it only re-reads the switch that
                        // controls the "my voucher" entry.
                        case ICON_INDEX.MY_VOUCHER:
                            refreshMyVoucherEnterTv();
                            break;

                    }

                } catch (NullPointerException e) {
                    // Thrown when the icon field for `msg.what` was never assigned, because its
                    // switch was off or all icon slots were already used. It is also thrown when
                    // `myVoucherText` is read before `initView` has run.
                    SGLog.i("there an icon not init, current message what is " + msg.what);
                }

                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the initial value. `onStart` recomputes it, so a rotation between creation and
        // start is picked up before the window is sized.
        isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The same theme is also passed to the `Dialog` built in `onCreateDialog`.
        setStyle(DialogFragment.STYLE_NORMAL, SGR.style.sg_LoginDialog_red);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // The cast requires the root of `sg_personal_layout` to be a `LinearLayout`; any other
        // root throws `ClassCastException` here.
        containerView = ( LinearLayout ) bindLayout(inflater, viewGroup, savedInstanceState);
        // A click on the bare background reaches `onClick` as `v == containerView`, which is
        // handled like a touch outside the dialog.
        containerView.setOnClickListener(this);

        initView(containerView);
        return containerView;
    }

    private View bindLayout(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        return inflater.inflate(SGR.layout.sg_personal_layout, viewGroup, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 通过反射重置 mDismissed / mShownByMe 后以 commitAllowingStateLoss 方式显示
     *
     * @param manager
     * @param tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {

        // `DialogFragment.show` normally sets these two private fields before adding itself. They
        // are set here by reflection so `dismiss()` and the dismiss bookkeeping behave as after a
        // normal show. If a platform lacks either field, the trace is printed and the dialog is
        // still added.
        try {
            Field mDismiss = DialogFragment.class.getDeclaredField("mDismissed");
            mDismiss.setAccessible(true);
            mDismiss.set(this, false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        try {
            Field mShown = DialogFragment.class.getDeclaredField("mShownByMe");
            mShown.setAccessible(true);
            mShown.set(this, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();

        ft.add(this, tag);

        // Unlike `commit`, this does not throw `IllegalStateException` when the host has already
        // saved its state. The cost is that the add can be lost if state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 初始化组件
     **/
    protected void initView(View view) {

        mFragmentContainer = view.findViewById(SGR.id.sg_personal_fragment_container);
        mFragmentLayout = view.findViewById(SGR.id.sg_personal_fragment);
        mLeftContentLayout = view.findViewById(SGR.id.sg_personal_left_content_layout);
        mAccountContainerLayout = view.findViewById(SGR.id.sg_account_container_layout);

        //init all fragmens
        changePasswordFragment = new ChangePasswordFragment();
        realNameFragment = new RealNameFragment(this);
        binddingPhoneFragment = new BinddingPhoneFragment(this);

        mCloseBtn = view.findViewById(SGR.id.img_back);
        mLogoutBtn = view.findViewById(SGR.id.sg_logout_account);
        mCloseBtn.setVisibility(View.VISIBLE);
        mCloseBtn.setOnClickListener(this);

        mAccountText = view.findViewById(SGR.id.sg_current_account);

        mChangePwdLayout = view.findViewById(SGR.id.sg_personal_center_changepwd_layout);
        mChangePwdLayout.setOnClickListener(this);

        mBindPhoneLayout = view.findViewById(SGR.id.sg_personal_center_changebindphone_layout);
        mBindPhoneLayout.setOnClickListener(this);

        mFcmLayout = view.findViewById(SGR.id.sg_personal_center_fcm_layout);
        mFcmLayout.setOnClickListener(this);

        mbindPhoenStatus = view.findViewById(SGR.id.sg_personal_center_changebindphone_status);
        mFcmStatus = view.findViewById(SGR.id.sg_personal_center_fcm_status);
        myVoucherText = view.findViewById(SGR.id.text_my_voucher);

        mLogoutBtn.setOnClickListener(this);
        myVoucherText.setOnClickListener(this);

        // Needs `myVoucherText` to be found first; it shows the entry only when the stored
        // `switchMyCoupon` value is 1.
        refreshMyVoucherEnterTv();

        // With no session, the account name and the real-name row keep their layout defaults. Only
        // a toast is shown.
        if (null != SGBaseInfo.gSessionObj) {

            mAccountText.setText(SGBaseInfo.gSessionObj.getUname());

            //设置实名认证是否已认证来变换样式
            if (SGBaseInfo.gSessionObj.getAge() > 0) {

                mFcmStatus.setTextColor(getResources().getColor(SGR.color.sg_theme_color));
                mFcmStatus.setText("已认证");
                mFcmLayout.setClickable(false);
                mFcmLayout.setEnabled(false);

            } else {

                mFcmStatus.setTextColor(Color.parseColor("#f4312d"));
                mFcmStatus.setText("未认证");

                mFcmLayout.setClickable(true);
                mFcmLayout.setEnabled(true);
            }

        } else {
            ToastUtils.toastShow(getActivity(), "请先登录");
        }

        if (ImageUtils.getIntKeyForValue(getContext(), "switchMyCoupon") == 1) {
            myVoucherText.setVisibility(View.VISIBLE);
        } else {
            myVoucherText.setVisibility(View.GONE);
        }

        // Must be assigned before `initAllIcons`, because `initIconsInfo` reads the children of
        // this layout to build the overflow slots.
        moreIconLayout = view.findViewById(SGR.id.sg_personal_more_icons);
        // Index -2 keeps the more button outside the 0-based slot numbering used by `iconList`.
        moreIconsBtn = new RedPointIcon(view.findViewById(SGR.id.sg_personal_more_icon_ly), -2);

        initAllIcons(view);
    }

    private void refreshMyVoucherEnterTv() {
        if (ImageUtils.getIntKeyForValue(getContext(), "switchMyCoupon") == 1) {
            myVoucherText.setVisibility(View.VISIBLE);
        } else {
            myVoucherText.setVisibility(View.GONE);
        }
    }


    /**
     * Used only as a holder of int constants. Except `ACCOUNT`, they double as `msg.what` codes
     * for `commonHandler`, and each is also the `iconType` argument of `initIcon`.
     */
    public @interface ICON_INDEX {
        int ACCOUNT = -1, KE_FU = 1, Q_GORUP = 2, VOUCHER = 3, CUSTOM_ACT = 4, QA = 5, H5_LOTTERY = 6, CHAT = 7, MY_VOUCHER = 8, VIP = 9;
    }

    ViewGroup moreIconLayout;

    /**
     * Index of the last icon slot handed out. It starts at -1, and `showAllIcon` pre-increments it
     * for each enabled feature, even when no slot is left.
     */
    int maxFloatViewIconCurrentIndex = -1;

    private List<RedPointIcon> iconList;

    /**
     * The main row holds slots 0 to 1 in portrait and 0 to 3 in landscape; later slots are in
     * `moreIconLayout`. For example, in landscape with account, qa, voucher, custom act and
     * lottery enabled, the last index is 4, which is above 3, so the more button is shown and
     * toggles the overflow layout.
     */
    private void initAllIcons(View view) {

        iconList = initIconsInfo(view);

        showAllIcon(iconList);

        moreIconLayout.setClickable(true);

        int maxIconCountMainLayout = 1;
        if (!isPort) {
            maxIconCountMainLayout = 3;
        }

        if (maxFloatViewIconCurrentIndex <= maxIconCountMainLayout) {
            moreIconsBtn.hide();
        } else {
            moreIconsBtn.show();
            moreIconsBtn.setOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreIconLayout.getVisibility() == View.VISIBLE) {
                        moreIconLayout.setVisibility(View.GONE);
                    } else {
                        moreIconLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Numbers the slots across both layouts. Children of `sg_personal_icons_wrap` get 0..n-1 and
     * the overflow children continue from n. With 4 main and 5 overflow children, the overflow
     * slots are 4 to 8. Every child must be a `ViewGroup`, or the cast throws.
     */
    private List<RedPointIcon> initIconsInfo(View view) {
        ViewGroup iconContainLayout = view.findViewById(SGR.id.sg_personal_icons_wrap);

        // The 9 is only the initial capacity; the list grows to the total child count.
        List<RedPointIcon> iconList = new ArrayList<>(9);

        int configIconCount = iconContainLayout.getChildCount();

        for (int i = 0; i < configIconCount; i++) {
            iconList.add(new RedPointIcon((ViewGroup) iconContainLayout.getChildAt(i), i));
        }

        int invalidIconCount = moreIconLayout.getChildCount();

        for (int i = 0; i < invalidIconCount; i++) {
            iconList.add(new RedPointIcon((ViewGroup) moreIconLayout.getChildAt(i), i + configIconCount));
        }

        return iconList;
    }


    /**
     * Gives slots in a fixed priority order: account, qa, voucher, custom act, lottery, chat,
     * kefu, qgroup, vip. Each enabled feature takes the next index. With qa off and voucher on,
     * for example, account gets slot 0 and voucher slot 1. A feature that finds no slot left keeps
     * a null field.
     */
    private void showAllIcon(List<RedPointIcon> iconList) {

        //show account icon
        if (++maxFloatViewIconCurrentIndex < iconList.size()) {
            accountRedPointIcon = iconList.get(maxFloatViewIconCurrentIndex);
            accountRedPointIcon.setIndex(maxFloatViewIconCurrentIndex);
            initIcon(accountRedPointIcon, ICON_INDEX.ACCOUNT);
        }

        //qa
        if (!TextUtils.isEmpty(ImageUtils.getStringKeyForValue(getActivity(), "qaUrl"))) {
            if (++maxFloatViewIconCurrentIndex < iconList.size()) {
                qaRedPointIcon = iconList.get(maxFloatViewIconCurrentIndex);
                qaRedPointIcon.setIndex(maxFloatViewIconCurrentIndex);
                initIcon(qaRedPointIcon, ICON_INDEX.QA);
            }
        }

        //voucher
        if (ImageUtils.getIntKeyForValue(getActivity(), "switchCoupon") == 1) {
            if (++maxFloatViewIconCurrentIndex < iconList.size()) {
                voucherPointIcon = iconList.get(maxFloatViewIconCurrentIndex);
                voucherPointIcon.setIndex(maxFloatViewIconCurrentIndex);
                initIcon(voucherPointIcon, ICON_INDEX.VOUCHER);
            }
        }

        // custom activity
        if (ImageUtils.getIntKeyForValue(getActivity(), "spCustomActOpen") == 1) {
            if (++maxFloatViewIconCurrentIndex < iconList.size()) {
                customActRedPointIcon = iconList.get(maxFloatViewIconCurrentIndex);
                customActRedPointIcon.setIndex(maxFloatViewIconCurrentIndex);
                initIcon(customActRedPointIcon, ICON_INDEX.CUSTOM_ACT);
            }
        }

        //h5 lottery
        if (ImageUtils.getIntKeyForValue(getActivity(), "user_lottery_switch") == 1) {
            if (++maxFloatViewIconCurrentIndex < iconList.size()) {
                lotteryRedPointIcon = iconList.get(maxFloatViewIconCurrentIndex);
                lotteryRedPointIcon.setIndex(maxFloatViewIconCurrentIndex);
                initIcon(lotteryRedPointIcon, ICON_INDEX.H5_LOTTERY);
            }
        }

        //chat
        if (ImageUtils.getIntKeyForValue(getActivity(), "communitySwitch") == 1) {
            if (++maxFloatViewIconCurrentIndex < iconList.size()) {
                chatRedPointIcon = iconList.get(maxFloatViewIconCurrentIndex);
                chatRedPointIcon.setIndex(maxFloatViewIconCurrentIndex);
                initIcon(chatRedPointIcon, ICON_INDEX.CHAT);
            }
        }

        //kefu
        if (ImageUtils.getIntKeyForValue(getActivity(), "switchKefu") == 1) {
            if (++maxFloatViewIconCurrentIndex < iconList.size()) {
                kefuRedPointIcon = iconList.get(maxFloatViewIconCurrentIndex);
                kefuRedPointIcon.setIndex(maxFloatViewIconCurrentIndex);
                initIcon(kefuRedPointIcon, ICON_INDEX.KE_FU);
            }
        }

        //qgroup
        if (!TextUtils.isEmpty(ImageUtils.getStringKeyForValue(getActivity(), "qqGroupKeySp"))) {
            if (++maxFloatViewIconCurrentIndex < iconList.size()) {
                qgroupRedPointIcon = iconList.get(maxFloatViewIconCurrentIndex);
                qgroupRedPointIcon.setIndex(maxFloatViewIconCurrentIndex);
                initIcon(qgroupRedPointIcon, ICON_INDEX.Q_GORUP);
            }
        }

        //vip service
        if (ImageUtils.getIntKeyForValue(getActivity(), "zentavoVipEntranceSp") == 1) {
            if (++maxFloatViewIconCurrentIndex < iconList.size()) {
                vipRedPointIcon = iconList.get(maxFloatViewIconCurrentIndex);
                vipRedPointIcon.setIndex(maxFloatViewIconCurrentIndex);
                initIcon(vipRedPointIcon, ICON_INDEX.VIP);
            }
        }


    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // After this, messages from other code to `commonHandler` can no longer reach this
        // dismissed instance.
        commonHandler = null;

    }

    @Override
    public void onPause() {
        super.onPause();

        // The dialog does not outlive its host going to the background. Leaving the app from an
        // icon action, for example, closes it.
        dismiss();
    }

    /**
     * Instance handler given to `SGTipDialog` through `dialog(...)`, so the tip's confirm button
     * can open the bind-phone fragment inside this panel.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // WHAT_CONFIRM comes from the unbound-phone tip dialog and opens the bind phone
            // fragment.
            if (msg.what == SGTipDialog.WHAT_CONFIRM) {

                startFragmentContainerShowAimation(new Runnable() {
                    @Override
                    public void run() {
                        replaceFragment(binddingPhoneFragment);
                    }
                }, "绑定手机", false);
            }
            return false;
        }
    });

    /**
     * Cached result of the last `refreshMoreIconRedPointStatus` run.
     */
    private boolean moreIconRedPointStatus = false;
    /**
     * @param iconType
     */
    public void initIcon(RedPointIcon redPointIcon, int iconType) {

        //accountIcon
        if (iconType == ICON_INDEX.ACCOUNT) {

            // The account icon never starts with a red point.
            setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.ACCOUNT);

            redPointIcon.show();
            redPointIcon.setName("account");
            redPointIcon.setBackground(getResources().getDrawable(SGR.drawable.sg_account));

            redPointIcon.setOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In portrait the account panel and fragment area share one space, so tapping
                    // account swaps back to the account panel. In landscape both stay visible and
                    // the tap does nothing.
                    if (isPort) {
                        mAccountContainerLayout.setVisibility(View.VISIBLE);
                        mFragmentLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        //kefu
        if (iconType == ICON_INDEX.KE_FU) {

            // The red point mirrors whatever state the float view singleton currently reports for
            // kefu.
            if (SGNewFloatView.getInstance().isKefuRedPointStatus()) {
                setRedPointIconStatus(redPointIcon, 1, ICON_INDEX.KE_FU);
            } else {
                setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.KE_FU);
            }

            redPointIcon.show();
            redPointIcon.setName("kefu");
            redPointIcon.setBackground(getResources().getDrawable(SGR.drawable.sg_kefu));

            redPointIcon.setOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //consume kefuRedPointIcon
                    setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.KE_FU);
                    // Lets the float view recompute its own red point after this one was consumed.
                    refreshFloatViewRedPoint();

                    int witchQQ = ImageUtils.getIntKeyForValue(getActivity(), "witchQQ");
                    String kfUrl = SGUtils.getInstance().getKfUrl(getActivity());
                    Util.dumpQQ(getActivity(), witchQQ, kfUrl);
                    // The panel closes after handing off to `Util.dumpQQ`, which receives the
                    // stored `witchQQ` flag and the kefu url.
                    dismiss();
                }
            });
        }

        //qgroup
        if (iconType == ICON_INDEX.Q_GORUP) {

            // The "joined" flag is stored per user id, so each account on the device keeps its own
            // qgroup red point; without a session no user has joined yet.
            String key = Constants.ZENTAVO_SPF_ACCOUNT_JOIN_QGROUP + "-" + (SGBaseInfo.gSessionObj == null ? "" : SGBaseInfo.gSessionObj.getUid());

            // Reads with the `activity` field, not `getActivity()`, and the click handler writes
            // with the same field. The read and write therefore use the same preference store.
            if (ImageUtils.getIntKeyForValue(activity, key) == 1) {
                setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.Q_GORUP);
            } else {
                setRedPointIconStatus(redPointIcon, 1, ICON_INDEX.Q_GORUP);
            }

            redPointIcon.show();
            redPointIcon.setName("qGroup");
            redPointIcon.setBackground(getResources().getDrawable(SGR.drawable.sg_q_group));

            redPointIcon.setOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Util.joinQQGroup(ImageUtils.getStringKeyForValue(getActivity(), "qqGroupKeySp"), getActivity());

                    setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.Q_GORUP);
                    // Storing 1 under the per-user key keeps this red point off the next time the
                    // panel opens for the same account.
                    ImageUtils.setSharePreferences(activity, key, 1);

                    /*通知浮标占位点消失*/
                    SGNewFloatView.getInstance().refreshFloatViewRedPoint();
                }
            });
        }

        //voucher
        if (iconType == ICON_INDEX.VOUCHER) {

            // The flag is cleared in the click handler, so the red point stays off across later
            // openings until something stores 1 again.
            if (ImageUtils.getIntKeyForValue(getActivity(), "switchCouponRed") == 1) {
                setRedPointIconStatus(redPointIcon, 1, ICON_INDEX.VOUCHER);
            } else {
                setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.VOUCHER);
            }

            redPointIcon.show();
            redPointIcon.setName("voucher");
            redPointIcon.setBackground(getResources().getDrawable(SGR.drawable.sg_voucher));

            redPointIcon.setOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Web fragment type 6. The url is the service domain plus the coupon path and
                    // the common query parameters.
                    String defaultUrl = BaseService.ZENTAVO_DOMAIN + "/sdk/coupon/h5Coupon?" + Util.getCommonParams(getActivity());
                    showWebviewFrgament(6, defaultUrl, "优惠劵活动");


                    ImageUtils.setSharePreferences(getActivity(), "switchCouponRed", 0);
                    setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.VOUCHER);
                    refreshFloatViewRedPoint();
                }
            });
        }

        //custom activity
        if (iconType == ICON_INDEX.CUSTOM_ACT) {

            // The red point needs both the activity switch and its own red-point flag set to 1.
            if (ImageUtils.getIntKeyForValue(getActivity(), "spCustomActOpen") == 1
                    && ImageUtils.getIntKeyForValue(getActivity(), "spCustomActRedPoint") == 1) {
                setRedPointIconStatus(redPointIcon, 1, ICON_INDEX.CUSTOM_ACT);
            } else {
                setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.CUSTOM_ACT);
            }

            redPointIcon.show();
            redPointIcon.setName("customAct");
            redPointIcon.setBackground(getResources().getDrawable(SGR.drawable.sg_custom_act));


            redPointIcon.setOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String customActUrl = ImageUtils.getStringKeyForValue(getActivity(), "sgSPCustomActUrl");

                    showWebviewFrgament(5, customActUrl, "活动");


                    // Clearing the stored flag keeps the red point off on later openings;
                    // `setRedPointIconStatus` only changes the current view.
                    ImageUtils.setSharePreferences(getActivity(), "spCustomActRedPoint", 0);
                    setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.CUSTOM_ACT);

                    /*通知浮标占位点消失*/
                    refreshFloatViewRedPoint();

                }
            });
        }

        //qa
        if (iconType == ICON_INDEX.QA) {

            // The red point comes from `spQaRedPoint`, which the click handler resets to 0.
            if (ImageUtils.getIntKeyForValue(getActivity(), "spQaRedPoint") == 1) {
                setRedPointIconStatus(redPointIcon, 1, ICON_INDEX.QA);
            } else {
                setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.QA);
            }

            redPointIcon.show();
            redPointIcon.setName("qa");
            redPointIcon.setBackground(getResources().getDrawable(SGR.drawable.sg_qa));

            redPointIcon.setOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String qaUrl = ImageUtils.getStringKeyForValue(getActivity(), "qaUrl");

                    showWebviewFrgament(4, qaUrl, "问卷调查");

                    ImageUtils.setSharePreferences(getActivity(), "spQaRedPoint", 0);
                    setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.QA);

                    /*通知浮标占位点消失*/
                    refreshFloatViewRedPoint();
                }
            });
        }

        //lottery
        if (iconType == ICON_INDEX.H5_LOTTERY) {

            // The start state comes from `lottery_red_point`. The click handler only opens the
            // page, as web fragment type 3.
            if (ImageUtils.getIntKeyForValue(getActivity(), "lottery_red_point") == 1) {
                setRedPointIconStatus(redPointIcon, 1, ICON_INDEX.H5_LOTTERY);
            } else {
                setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.H5_LOTTERY);
            }

            redPointIcon.show();
            redPointIcon.setName("h5Lottery");
            redPointIcon.setBackground(getResources().getDrawable(SGR.drawable.sg_choujiang));

            redPointIcon.setOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String defaultUrl = BaseService.ZENTAVO_DOMAIN + "/sdk/lottery/h5Lottery" + "?" + Util.getCommonParams(getActivity());
                    showWebviewFrgament(3, defaultUrl, "抽奖");
                }
            });
        }

        //chat
        if (iconType == ICON_INDEX.CHAT) {

            // Chat always starts without a red point. Only a `CHAT` message to `commonHandler` can
            // turn it on.
            setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.CHAT);

            redPointIcon.show();
            redPointIcon.setName("chat");
            redPointIcon.setBackground(getResources().getDrawable(SGR.drawable.sg_chat));

            redPointIcon.setOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String chatRoomHost = ImageUtils.getStringKeyForValue(getActivity(), "");

                    // The stored host gets a `?` and then the common parameters, so it is assumed
                    // to carry no query of its own.
                    final String chatRoomUrl = chatRoomHost + "?" + Util.getCommonParams(getActivity());

                    showWebviewFrgament(2, chatRoomUrl, "社区");

                }
            });
        }

        //vip
        if (iconType == ICON_INDEX.VIP) {

            if (ImageUtils.getIntKeyForValue(getActivity(), "zentavoVipEntranceRedPointSp") == 1) {
                setRedPointIconStatus(redPointIcon, 1, ICON_INDEX.VIP);
            } else {
                setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.VIP);
            }

            redPointIcon.show();
            redPointIcon.setName("VIP");
            redPointIcon.setBackground(getResources().getDrawable(SGR.drawable.sg_vip_entrance));

            redPointIcon.setOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The panel is dismissed before the vip web dialog opens on the host activity,
                    // so the two never show together.
                    dismiss();

                    setRedPointIconStatus(redPointIcon, 0, ICON_INDEX.VIP);

                    popupVipDialog(getActivity());
                }
            });
        }

        // Runs after every icon setup so the more button reflects all slots filled so far.
        refreshMoreIconRedPointStatus();

    }

    /**
     * Opens the vip page with the common parameters appended. For a url that already holds a
     * query, such as one ending in `?a=1`, the separator is `&`; otherwise it is `?`. A missing
     * url only shows a toast.
     */
    private void popupVipDialog(Activity activity) {

        String vipServiceUrl = ImageUtils.getStringKeyForValue(activity, "zentavoVipEntranceUrlSp");

        if (!TextUtils.isEmpty(vipServiceUrl)) {

            String extParam = vipServiceUrl.contains("?") ? "&" : "?";

            SGLog.i(String.format("vip service url: %s", vipServiceUrl + extParam + Util.getCommonParams(activity)));

            SGUnionWebViewDialog.getInstance(activity, vipServiceUrl + extParam + Util.getCommonParams(activity), false).show();

        } else {

            ToastUtils.toastShow(activity, "未配置服务链接");
        }
    }

    /**
     * The more button gets a red point if any filled slot past the main row has one. In landscape,
     * for example, a red point on a lottery icon in slot 4 lights the more button, even while the
     * overflow layout is hidden.
     */
    private void refreshMoreIconRedPointStatus() {
        moreIconRedPointStatus = false;

        int index = isPort?1:3;

        for (int i = 0; i < iconList.size(); i++) {

            // The upper bound skips slots no feature was assigned to. The lower bound (1 or 3)
            // excludes icons that are always visible on the main row.
            if (i <= maxFloatViewIconCurrentIndex && i > index && iconList.get(i).getRedPointStatus() == 1) {
                moreIconRedPointStatus = true;
            }
        }

        if (moreIconRedPointStatus) {
            moreIconsBtn.setRedPointStatus(1);
        } else {
            moreIconsBtn.setRedPointStatus(0);
        }
    }

    /**
     * Every red point change goes through here, so the more button's red point is recomputed after
     * each change.
     */
    private void setRedPointIconStatus(RedPointIcon redPointIcon, int status, int iconIndex) {
        redPointIcon.setRedPointStatus(status);
        refreshMoreIconRedPointStatus();
    }

    /**
     * 刷新浮标界面显示小红点情况
     */
    private void refreshFloatViewRedPoint() {

        SGNewFloatView.getInstance().refreshFloatViewRedPoint();
    }

    /**
     * Opens the fragment area and then runs `call`. If the container already has a measured width,
     * it is treated as open and `call` runs at once. Otherwise the left panel gets a light
     * background and the container width animates from its current width to the root's measured
     * height. With a root height of 720 px, for example, the target is 720 px.
     */
    void startFragmentContainerShowAimation(Runnable call, String title, boolean forceStartAction) {

        // The portrait swap happens before anything else, even when the container is already open.
        if (isPort) {
            mAccountContainerLayout.setVisibility(View.GONE);
            mFragmentLayout.setVisibility(View.VISIBLE);
        }

        if (mFragmentContainer.getMeasuredWidth() != 0) {
            if (null != call) {
                call.run();
            }
            return;
        }

        mLeftContentLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));

        int width = containerView.getMeasuredHeight();
        startFragmentContainerAnimation(width, call);
    }


    /**
     * Portrait skips animation: a non-zero target shows the fragment layout, and `call` runs right
     * away. In landscape, a 200 ms `ValueAnimator` resizes the container width each frame and runs
     * `call` only when it ends. A target of 0 collapses the container.
     */
    void startFragmentContainerAnimation(int widthAim, Runnable call) {

        if (isPort) {

            if (widthAim != 0) {
                mAccountContainerLayout.setVisibility(View.GONE);
                mFragmentLayout.setVisibility(View.VISIBLE);
            }

            if (null != call) {
                call.run();
            }
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(mFragmentContainer.getMeasuredWidth(), widthAim);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int currentWidth = (Integer) valueAnimator.getAnimatedValue();
                // The container's parent must be a `LinearLayout`, or this cast throws on the
                // first frame.
                LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mFragmentContainer.getLayoutParams();
                mParams.width = currentWidth;

                mFragmentContainer.setLayoutParams(mParams);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (null != call) {
                    call.run();
                }
            }
        });
        animator.setDuration(200);
        animator.start();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Only in landscape on API 28 and up, and only when a display cutout is reported, is the
        // header's width set to the status-bar height. The try block keeps a mismatch in the
        // expected view nesting from crashing the start.
        if (!isPort && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            try {

                if (isSpecialScreen(getActivity())) {
                    // Relies on a fixed nesting: the first child of the root, then that child's
                    // first child, which must be a `LinearLayout`.
                    ViewGroup content = (ViewGroup) containerView.getChildAt(0);
                    LinearLayout header = (LinearLayout) content.getChildAt(0);

                    ViewGroup.LayoutParams lps = header.getLayoutParams();
                    lps.width = (getStatusBarHeight(getContext()));

                    SGLog.i("status bar height is " + getStatusBarHeight(getContext()));

                    header.setLayoutParams(lps);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getDialog().getWindow().getDecorView().setBottom(0);
        getDialog().getWindow().getDecorView().setTop(0);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE
        );

        // Whenever the system bars change visibility, for example after the user swipes them in,
        // the full immersive sticky set of flags is applied again so they hide once more.
        getDialog().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN |  // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });

        // Needs the dialog window, which exists by `onStart`, so the outside-touch listener is
        // installed here and not in `onCreateView`.
        setOnOutSideListener();

        // `replaceFragment` uses this manager, so no fragment can be swapped in before the first
        // `onStart`.
        mFragmentManager = getChildFragmentManager();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        ActionBar actionBar = getDialog().getActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }

        Util.applyDialogCompat(getDialog());

        // Portrait makes a full-width sheet at the bottom that slides up. Landscape makes a
        // content-wide column pinned left at full screen height that slides in from the left.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            isPort = true;

            wlp.width = (ViewGroup.LayoutParams.MATCH_PARENT);
            wlp.height = (ViewGroup.LayoutParams.WRAP_CONTENT);
            wlp.gravity = Gravity.BOTTOM;
            wlp.horizontalMargin = 0;
            getDialog().getWindow().setWindowAnimations(SGR.style.sg_dialogWindowAnimBottom2Top);

            // Posted so it runs after layout, when the measured width is known. The container is
            // then made square; a width of 1080 px gives a height of 1080 px.
            mFragmentContainer.post(new Runnable() {
                @Override
                public void run() {

                    ViewGroup.LayoutParams lp = mFragmentContainer.getLayoutParams();
                    lp.height = (mFragmentContainer.getMeasuredWidth());
                    mFragmentContainer.setLayoutParams(lp);
                }
            });

        } else {

            isPort = false;
            wlp.width = (ViewGroup.LayoutParams.WRAP_CONTENT);
            wlp.height = (ScreenUtils.getScreenHeight(getContext()));
            wlp.gravity = Gravity.LEFT;
            getDialog().getWindow().setWindowAnimations(SGR.style.sg_dialogWindowAnimLeft2Right);
        }

        window = getDialog().getWindow();

        // Runs on every start, so the bind status row is refreshed each time and the daily tip can
        // appear.
        checkBinddingPhoneNumberThenShowTipDialog();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            WindowManager.LayoutParams lp = window.getAttributes();
            // Lets the window extend into a cutout on the short edges on API 28 and up.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // The size, gravity and margin chosen above take effect only when these attributes are
        // applied.
        window.setAttributes(wlp);


    }

    private static DisplayCutout displayCutout;

    /**
     * Returns true only on API 28 and up when the activity's root insets report a cutout. Before
     * the decor view is attached the insets are null, so the result is false. A found cutout is
     * also kept in the static field.
     */
    public static boolean isSpecialScreen(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                WindowInsets insets = decorView.getRootWindowInsets();
                if (insets != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        displayCutout = cutout;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reads the platform's `status_bar_height` dimension in pixels and returns 0 if that resource
     * is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;

        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }

        return height;
    }

    private void hideStatusBar() {

        chackupdefullScreenImmersive(getDialog().getWindow().getDecorView());
    }

    /**
     * 检测绑定手机
     */
    private void checkBinddingPhoneNumberThenShowTipDialog() {

        // Without a session there is nothing to check; initView has already shown a toast.
        if (null == SGBaseInfo.gSessionObj) {
            return;
        }
        String uname = SGBaseInfo.gSessionObj.getUname();

        mAccountText.setText("" + uname);

        // The string `1` means bound. The row is then made non-clickable so the bind form cannot
        // be reopened from it.
        if (SGBaseInfo.gSessionObj.getBindPhone().equals("1")) {

            mbindPhoenStatus.setText("已绑定");
            mbindPhoenStatus.setTextColor(getResources().getColor(SGR.color.sg_theme_color));
            mBindPhoneLayout.setClickable(false);

        } else {

            mbindPhoenStatus.setTextColor(Color.parseColor("#f4312d"));
            mbindPhoenStatus.setText("未绑定");

            mBindPhoneLayout.setClickable(true);

            String sharePreferencesKey = "zentavo_not_bind_last_time_" + uname;
            String lastTime = ImageUtils.getStringKeyForValue(getActivity(), sharePreferencesKey);
            // day number since epoch, the tip is shown at most once per day
            String currentTime = "" + (new Date().getTime()) / 86400000L;

            // The tip shows when nothing is stored yet, or when the stored day is earlier than
            // today. A stored 100 with a current 101 shows it; a stored 101 on day 101 does not.
            // The day is saved before the tip opens.
            if (!lastTime.equals("")) {
                if (Long.valueOf(currentTime) - Long.valueOf(lastTime) > 0) {
                    ImageUtils.setSharePreferences(getActivity(), sharePreferencesKey, currentTime);
                    dialog(getActivity(), "您的账号尚未绑定手机，忘记密码或者被盗时将无法通过手机找回密码！", 0);
                }
            } else {
                ImageUtils.setSharePreferences(getActivity(), sharePreferencesKey, currentTime);
                dialog(getActivity(), "您的账号尚未绑定手机，忘记密码或者被盗时将无法通过手机找回密码！", 0);

            }
        }
    }

    /**
     * Applies sticky immersive full-screen flags on API 19 and up. On older versions the view is
     * left unchanged.
     */
    private void chackupdefullScreenImmersive(View v) {
        //for new api versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            v.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Opens a fresh `CommonWebViewFragment` each time, with `url` and `type` in its arguments. The
     * types used in this class are 1 my voucher, 2 chat, 3 lottery, 4 qa, 5 custom act and 6
     * voucher.
     */
    void showWebviewFrgament(final int type, final String url, String title) {

        startFragmentContainerShowAimation(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("url" , url);
                bundle.putInt("type", type);

                CommonWebViewFragment commonWebViewFragment = new CommonWebViewFragment();
                commonWebViewFragment.setArguments(bundle);

                replaceFragment(commonWebViewFragment);
            }
        }, title, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Coordinates are relative to the decor view, with a system slop margin around it. With a slop
     * of 16 px and a width of 600 px, for example, x = -20 is outside while x = -10 and x = 610
     * still count as inside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getDialog().getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(), SGR.style.sg_LoginDialog_red);

        // Removes the title bar so the panel layout fills the dialog window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onClick(View v) {

        // A background click runs the outside-touch logic and then still falls through to the
        // checks below.
        if (v == containerView) {
            onTouchOutside();
        }

        // While the overflow icons are open, any click only closes them and does nothing else,
        // even a click on the close or logout button.
        if (moreIconLayout.getVisibility() == View.VISIBLE) {
            moreIconLayout.setVisibility(View.GONE);
            return;
        }

        if (v == myVoucherText) {


            SGLog.i("myVoucherText btn clicked");

            String itemCommonParams = Util.getCommonParams(getContext());
            String myVoucherEnterUrl = new StringBuilder(BaseService.ZENTAVO_DOMAIN).

                    append("/sdk/coupon/h5MyCoupon").
                    append("?").
                    append(itemCommonParams).toString();

            showWebviewFrgament(1, myVoucherEnterUrl, "我的优惠劵");

        } else if (v == mCloseBtn) {

            dismiss();

        } else if (v == mLogoutBtn) {

            // One progress dialog stays up until the logout callback returns.
            showProgressDialog(getActivity(), "正在切换账号，请稍后...");

            SGAPI.getInstance().logout(getActivity(), new ZentaVoCallBackListener.OnCallbackListener() {
                @Override
                public void callback(final int code) {

                    hideProgressDialog(getActivity());

                    // The callback code is handled on the UI thread because it touches views, the
                    // float view and the login listener.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // For LOGOUT_SUCCESS the float view is torn down as well. Every code is
                            // forwarded to the login process listener when one is set.
                            if (code == ZentaVoCallBackListener.OnLoginProcessListener.LOGOUT_SUCCESS) {
                                SGNewFloatView.getInstance().onDestroyFloatView();
                            }

                            if (ZentaVoCallBackListener.mOnLoginProcessListener != null) {
                                ZentaVoCallBackListener.mOnLoginProcessListener.sendEmptyMessage(code);
                            }


                            // Clears the stored login flags so the next launch does not treat the
                            // user as logged in.
                            ImageUtils.setSharePreferences(getActivity(), "SG_COM_PLATFORM_SUCCESS", false);
                            ImageUtils.setSharePreferences(getActivity(), "zentavo_login", false);
                            ImageUtils.setSharePreferences(getActivity(), "isFastReg", false);

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    dismiss();
                                }
                            });


                            // The float menu is also closed so no account UI of the old session
                            // remains.
                            if (SGFloatMenuDialog.getInstance(getActivity()) != null) {
                                SGFloatMenuDialog.getInstance(getActivity()).dismiss();
                            }

                        }
                    });
                }
            });
        } else if (v == mChangePwdLayout) {

            // Changing the password needs a bound phone. The string `0` means unbound and only
            // shows a toast.
            if (SGBaseInfo.gSessionObj.getBindPhone().equals("0")) {
                ToastUtils.toastShow(getActivity(), "请先绑定手机！");
            } else {

                startFragmentContainerShowAimation(new Runnable() {
                    @Override
                    public void run() {
                        replaceFragment(changePasswordFragment);
                    }
                }, "修改密码", false);
            }


        } else if (v == mBindPhoneLayout) {

            startFragmentContainerShowAimation(new Runnable() {
                @Override
                public void run() {
                    replaceFragment(binddingPhoneFragment);
                }
            }, "绑定手机", false);

        } else if (v == mFcmLayout) {

            startFragmentContainerShowAimation(new Runnable() {
                @Override
                public void run() {
                    replaceFragment(realNameFragment);
                }
            }, "实名认证", false);

        }
    }

    /**
     * At most one progress dialog exists at a time. `showProgressDialog` ignores calls while one
     * is showing, and `hideProgressDialog` clears the field so the next show can create a new one.
     */
    private SGProgressDialog loadingActivity = null;

    private void showProgressDialog(Activity activity, String reason) {

        if (loadingActivity != null) {
            return;
        }

        loadingActivity = new SGProgressDialog(activity, android.R.style.Theme_Dialog
                , reason);

        // Neither back nor an outside touch can close it, so only `hideProgressDialog` ends it.
        loadingActivity.setCancelable(false);
        loadingActivity.setCanceledOnTouchOutside(false);
        loadingActivity.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        loadingActivity.show();
    }

    private void hideProgressDialog(Activity activity) {
        if (loadingActivity == null) {
            return;
        }

        loadingActivity.dismiss();
        loadingActivity = null;
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Taken once from the SDK's main activity when this dialog is constructed. The qgroup icon
     * uses it to read and write its per-user flag.
     */
    private Activity activity = SGConnectSDK.getInstance().getMainActivity();

    /**
     * The handler passed in receives message WHAT_CONFIRM, which opens the bind phone fragment.
     */
    private void dialog(Activity activity, String message, int id) {

        // Passes `handler` so a confirm in the tip sends `WHAT_CONFIRM` back here. `id` and this
        // fragment are forwarded as given.
        new SGTipDialog(activity, message, handler, id, this).show();

    }


    @Override
    public void onBindPhoneSucListener() {
        mbindPhoenStatus.setTextColor(getResources().getColor(SGR.color.sg_theme_color));
        mbindPhoenStatus.setText("已绑定");
        mBindPhoneLayout.setClickable(false);

        if (isPort) {
            mAccountContainerLayout.setVisibility(View.VISIBLE);
            mFragmentLayout.setVisibility(View.GONE);

        } else {

            mBindPhoneLayout.setBackground(getActivity().getResources().getDrawable(SGR.drawable.sg_gray_bg_round_bang));
            startFragmentContainerAnimation(0, new Runnable() {
                @Override
                public void run() {

                    if (isPort) {
                        mLeftContentLayout.setBackground(getResources().getDrawable(SGR.drawable.sg_personal_left_content_bg_port));

                    } else {
                        mLeftContentLayout.setBackground(getResources().getDrawable(SGR.drawable.sg_personal_left_content_bg));
                    }
                }
            });
        }
    }

    @Override
    public void onFcmSucListener() {
        // Guards calls that arrive before `initView` has found these views or after they were
        // never set.
        if (mFcmLayout == null || mFcmStatus == null) {
            return;
        }

        mFcmStatus.setTextColor(getResources().getColor(SGR.color.sg_theme_color));
        mFcmStatus.setText("已认证");
        mFcmLayout.setClickable(false);
        mFcmLayout.setEnabled(false);

        // Same close-out as the bind-phone success: portrait swaps back to the account panel, and
        // landscape collapses the container and then restores the landscape background.
        if (isPort) {
            mAccountContainerLayout.setVisibility(View.VISIBLE);
            mFragmentLayout.setVisibility(View.GONE);

        } else {

            mFcmLayout.setBackground(getActivity().getResources().getDrawable(SGR.drawable.sg_gray_bg_round_bang));
            startFragmentContainerAnimation(0, new Runnable() {
                @Override
                public void run() {
                    mLeftContentLayout.setBackground(getResources().getDrawable(SGR.drawable.sg_personal_left_content_bg));
                }
            });
        }

    }

    /**
     * 显示某个Fragment
     *
     * @param index
     */
    public void showFragment(int index) {

        // Index 0 opens bind phone and 1 opens real name; any other value does nothing.
        if (index == 0) {
            startFragmentContainerShowAimation(new Runnable() {
                @Override
                public void run() {
                    replaceFragment(binddingPhoneFragment);
                }
            }, "绑定手机", false);
        } else if (index == 1) {
            startFragmentContainerShowAimation(new Runnable() {
                @Override
                public void run() {
                    replaceFragment(realNameFragment);
                }
            }, "实名认证", false);
        }
    }

    void replaceFragment(Fragment fragment) {
        // Replaces whatever is in `sg_personal_fragment` and adds the change to the back stack so
        // back returns to the previous fragment. A plain `commit` throws if state is already
        // saved, and `mFragmentManager` must have been set in `onStart`.
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(SGR.id.sg_personal_fragment, fragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }


    /**
     * 添加dialog外部点击监听事件
     */
    public void setOnOutSideListener() {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        View decorView=window.getDecorView();
        // Returning true consumes every touch delivered to the decor view. Only an `ACTION_DOWN`
        // outside the bounds triggers the outside handling.
        decorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isOutOfBounds(getContext(), event) && event.getAction() == MotionEvent.ACTION_DOWN) {
                    onTouchOutside();
                }
                return true;
            }
        });
    }

    /**
     * When the keyboard is open, a first outside tap only hides it and a second one dismisses the
     * dialog.
     */
    private void onTouchOutside() {
        View currentFocus = getDialog().getCurrentFocus();
        if(isSHowKeyboard(getContext(),currentFocus)){
            //隐藏键盘
            Util.hideSoftInputForDialogFragment(getDialog(), getActivity());
        }else {
            //关闭Dialog
            dismiss();
        }
    }

    /**
     * Detects the keyboard by trying to hide it: `hideSoftInputFromWindow` returns true when it
     * was showing, and it is shown again right away so the check leaves it as it was. The result
     * is false when there is no focused view or no input manager.
     */
    public static boolean isSHowKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && v != null) {
            if (imm.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
                //显示软键盘
                imm.showSoftInput(v, 0);
                return true;
            }
        }
        return false;
    }
}
