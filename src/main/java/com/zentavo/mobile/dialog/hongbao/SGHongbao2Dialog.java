/*
 * Shows red-packet lists, a withdrawal flow, a records list, settings and an embedded
 * customer-service web page as sibling page views that slide over one another inside a single
 * dialog. initView wires every button, the three-tab pager and the intro animation, and then
 * initData asks SGHongbaoController for list type -1. The controller answers through the
 * HongbaoView callbacks (userInfo, redPacketList, amountList, redPackWalletList and others), and
 * each of them posts its view work to the main thread. Those callbacks write shared fields such as
 * isBindWechat, isBindInvite, closeActive, inviteCode and the rule strings, and click handlers
 * read them later, so a click made before userInfo arrives sees the defaults. Every page change
 * runs goPageAnimation or backPageAnimation and then calls onShowPage from the end listener, which
 * starts the data load for the page that is now visible.
 */
package com.zentavo.mobile.dialog.hongbao;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.ZentaVoCallBackListener;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.mobile.dialog.SGFloatMenuDialog;
import com.zentavo.mobile.dialog.hongbao.adpater.SGHongbaoDetailListAdapter;
import com.zentavo.mobile.dialog.hongbao.adpater.SGHongbaoListAdapter;
import com.zentavo.mobile.dialog.hongbao.adpater.SGHongbaoLuckyListAdapter;
import com.zentavo.mobile.dialog.hongbao.adpater.SGPagerAdapter;
import com.zentavo.mobile.dialog.hongbao.controller.HongbaoView;
import com.zentavo.mobile.dialog.hongbao.controller.SGHongbaoController;
import com.zentavo.mobile.floatView.SGNewFloatView;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.mobile.utils.WebViewUtils;
import com.zentavo.sdk.net.service.RedPackService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog that acts as the HongbaoView of its own SGHongbaoController, so every controller result
 * lands in one of the overridden callbacks below. The static handler and hongBaoType are shared by
 * all instances, while the page views, flags and adapters belong to one instance.
 */
public class SGHongbao2Dialog extends SGSmallDialog implements HongbaoView {
    /**
     * Replaced in every constructor, so messages always reach the most recently created dialog. A
     * message whose what equals WHAT_SHOWTOAST has its obj text shown through showMessage.
     */
    public static Handler handler;
    /**
     * Read in initView and onPageSelected, so it must be set before the dialog builds its views.
     * It picks the tab titles and the list codes requested for each pager page, and because it is
     * static the value carries over to later dialogs.
     */
    public static HongBaoType hongBaoType = HongBaoType.huihezhi;
    public static int WHAT_SHOWTOAST = 1;

    ViewPager viewPager;
    /**
     * Pager pages in a fixed order: index 0 is the level list, 1 the pay list and 2 the invite
     * list. This order must match tab1 to tab3, the setCurrentItem indices in tabsEvent and the
     * cases in onPageSelected.
     */
    private ArrayList<View> aList;
    LinearLayout levelListLayout, inviteListLayout;
    ViewGroup payListLayout;
    private View withdrawButton;
    /**
     * Each adapter is rebuilt from scratch whenever redPacketList delivers its list type, and the
     * old instance is simply replaced.
     */
    SGHongbaoListAdapter hongbaoLevelListAdapter = null, hongbaoPayListAdapter = null, hongbaoInviteListAdapter = null;
    SGHongbaoLuckyListAdapter hongbaoLuckyListAdapter = null;
    SGHongbaoDetailListAdapter detailListAdapter;
    SGHongbaoController hongbaoController;


    ListView detailListView;

    boolean unListScroll = false;
    /**
     * currentTab holds the tab that currently has focus, so tabsEvent can ignore a repeated click
     * on it and knows which tab to blur.
     */
    SGHongbaoTab tab1, tab2, tab3, currentTab;


    SGHongbaoWithdrawChooseGroup withdrawChooseGroup;
    /**
     * Text shown by the tip icon. It stays empty until userInfo copies the description from the
     * server.
     */
    String activeDesc = "";
    /**
     * Filled by userInfo. The pay list copies it to the clipboard and shows it after
     * wechatFlowerPrefix.
     */
    String wechatPublicNumber = "";          //微信公众号
    final static String wechatFlowerPrefix = "  关注微信公众号：";

    SGHongbaoTabsEvent tabsEvent;

    private SGPagerAdapter mAdapter;

    //路由设置
    private final static int ROUTE_HOME = 1;
    /**
     * Route codes handed to onShowPage, whose switch decides what to load for each page.
     * ROUTE_HOME only logs.
     */
    private final static int ROUTE_SNATCH = 2;
    private final static int ROUTE_WITHDRAW = 3;
    private final static int ROUTE_DETAIL = 4;
    private final static int ROUTE_CONTACT = 5;

    private final static int ROUTE_SETTING = 6;


    /**
     * All pages sit in the same container and are moved with setX. Visibility and x position
     * together decide which page is on screen.
     */
    View snatchPage, detailPage, withdrawPage, settingPage;
    WebView contactWebView;
    /**
     * Kept in a field so the web page's close hook, arriving through the JavaScript bridge, can
     * run the same back animation as a button click.
     */
    View.OnClickListener closeContactEvent;
    //遮罩弹框层
    SGHongbaoMaskLayout sgHongbaoMaskLayout;

    //微信绑定点击事件
    private View.OnClickListener bindingWechatBtnlickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unbound accounts get the QR dialog for bindWechatUrl, which is unset until userInfo
            // has run. Bound accounts only get a message.
            if (!isBindWechat)
                sgHongbaoMaskLayout.showQrDialog(bindWechatUrl);
            else
                showMessage("您已绑定微信");
        }
    };

    /**
     * Set by userInfo and by redPackWechatBindingStatus. It decides what the binding click does
     * and whether hongbaoControllerRefreshWechatBindStatus queries the server.
     */
    boolean isBindWechat = false;       // 是否绑定微信
    String inviteCode = "";             //邀请码
    boolean isBindInvite = false;       //是否绑定了邀请人
    private String bindWechatUrl;             //微信绑定url
    private String rule = "";
    private String grab_red_rule = "";
    /**
     * Only closeActive() changes this flag, and it only ever sets it to true. Once it is set, the
     * withdraw confirm button shows a message instead of withdrawing.
     */
    private boolean closeActive = false;
    private boolean isFirstLoading = true;

    private TextView sg_hongbao_guafen_amount;

    //瓜分红包
    private ViewGroup sg_hongbao_guafen_item1_ly;
    private View sg_hongbao_guafen_item1_hr;
    private ViewGroup sg_hongbao_guafen_item2_ly;
    private View sg_hongbao_guafen_item2_hr;
    private ViewGroup sg_hongbao_guafen_item3_ly;
    /**
     * Hidden in initView and revealed only when list type -1 comes back non-empty. See
     * redPacketList and the end of the intro animation.
     */
    private View sg_hongbao_guafen_layout;

    //提现页面的标题控制
    private TextView withdrawPageTitleTv;

    /**
     * ListAdpaterView changes its height when a tab's list grows, so the page can show the whole
     * list.
     */
    private FrameLayout homeMainContent;

    /**
     * Builds the shared handler and the controller. The controller receives this dialog as its
     * view, so its callbacks start arriving only after it issues requests, which initData does at
     * the end of initView.
     */
    public SGHongbao2Dialog(Activity context) {
        super(context);
        // A Handler built without a Looper binds to the constructing thread's Looper, so the
        // dialog must be created on a thread that has one, normally the main thread. Returning
        // false also lets the Handler's own handleMessage run, which does nothing by default.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                SGLog.i("handleMessage " + msg.what);
                if (msg.what == WHAT_SHOWTOAST) {
                    // msg.obj must be non-null, because toString is called on it directly.
                    showMessage(msg.obj.toString());
                }
                return false;
            }
        });
        hongbaoController = new SGHongbaoController(getActivity(), this);
    }

    @Override
    protected View bindLayout(LayoutInflater layoutInflater, Bundle bundle) {
        // Inflated without a parent. The dialog base class attaches the returned view.
        return layoutInflater.inflate(SGR.layout.sg_hongbao_home, null, false);
    }

    private boolean isPort = false;

    /**
     * Sizes the window again every time the dialog starts, so a rotation between two showings
     * produces the matching layout.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Window dialogWindow = getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Portrait becomes a bottom sheet that is full width and 60% of the screen height. For
        // example, a 1080×2340 screen gives (int)(2340 × 0.6) = 1404 px. Landscape becomes a
        // full-height panel 420 dp wide pinned to the left edge.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏显示
            isPort = true;

            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = (int) (screenHeight * 0.6);
            lp.gravity = Gravity.BOTTOM;
            lp.horizontalMargin = 0.0f;
            dialogWindow.setWindowAnimations(SGR.style.sg_dialogWindowAnimBottom2Top);
        } else {
            isPort = false;
            //横屏显示
            lp.width = ImageUtils.dip2px(getContext(), 420);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.LEFT;
            lp.horizontalMargin = 0.0f;
            dialogWindow.setWindowAnimations(SGR.style.sg_dialogWindowAnimLeft2Right);
        }
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setMinimumWidth(getContext().getResources().getDisplayMetrics().widthPixels);
        dialogWindow.getDecorView().setBackgroundColor(Color.WHITE);

        //全面屏挖孔处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P onward the window may draw into a short-edge display cutout, and the
            // layout flags place the content behind the system bars while keeping the layout
            // stable.
            WindowManager.LayoutParams lp1 = dialogWindow.getAttributes();
            lp1.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            dialogWindow.setAttributes(lp1);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            dialogWindow.getDecorView().setSystemUiVisibility(option);
        }

        // Applies the size, gravity and margin chosen above. It runs last so that none of the
        // earlier steps overrides them.
        dialogWindow.setAttributes(lp);
    }


    @Override
    protected void initView(View view) {
        // The account line is filled at once from a stored value, while the other user-info text
        // views wait for the userInfo callback.
        userInfoTextViews.accountTv = (TextView) findViewById(SGR.id.sg_hongbao_account_tv);
        userInfoTextViews.accountTv.setText(ImageUtils.getStringKeyForValue(getContext(), "zentavo_account"));
        userInfoTextViews.roleInfoTv = (TextView) findViewById(SGR.id.sg_hongbao_userinfo_roleinfo_tv);
        userInfoTextViews.redAmountTv = (TextView) findViewById(SGR.id.sg_hongbao_userinfo_amount_tv);
        userInfoTextViews.canReceiveAmountTv = (TextView) findViewById(SGR.id.sg_hongbao_can_receiv_amount_tv);
        userInfoTextViews.expriceTimePv = (TextView) findViewById(SGR.id.sg_hongbao_exprice_time_tv);

        viewPager = (ViewPager) findViewById(SGR.id.sg_hongbao_viewPager);

        LayoutInflater layoutInflater = getLayoutInflater();

        aList = new ArrayList<>(3);



        levelListLayout = (LinearLayout) layoutInflater.inflate(SGR.layout.sg_hongbao_home_level_list, null, false);

        payListLayout = (ViewGroup) layoutInflater.inflate(SGR.layout.sg_hongbao_home_pay_list, null, false);
        inviteListLayout = (LinearLayout) layoutInflater.inflate(SGR.layout.sg_hongbao_home_invite_list, null, false);

        // Each tab wraps a container that already exists in the layout. The string is a name for
        // the tab, not the text shown on it.
        tab1 = new SGHongbaoTab("levelHongbaoTab", (ViewGroup) findViewById(SGR.id.sg_hongbao_tab_level));
        tab2 = new SGHongbaoTab("payHongbaoTab", (ViewGroup) findViewById(SGR.id.sg_hongbao_tab_pay));
        tab3 = new SGHongbaoTab("inviteHongbaoTab", (ViewGroup) findViewById(SGR.id.sg_hongbao_tab_invite));

        aList.add(levelListLayout);
        // Both branches add the same three pages, so the pager always has three pages. The
        // branches differ only in tab titles: snk and huihezhi set their own, and any other type
        // keeps the titles from the layout.
        if (hongBaoType != HongBaoType.huihezhi) {
            tab2.getContainer().setVisibility(View.VISIBLE);
            tab3.getContainer().setVisibility(View.VISIBLE);
            if (hongBaoType == HongBaoType.snk) {
                tab1.getTitleView().setText("战力红包");
                tab2.getTitleView().setText("八极红包");
                tab3.getTitleView().setText("斗魂红包");

            }
            aList.add(payListLayout);
            aList.add(inviteListLayout);
        } else {

            tab1.getTitleView().setText("SVIP红包");
            tab1.getContainer().setVisibility(View.VISIBLE);
            tab2.getContainer().setVisibility(View.VISIBLE);
            tab2.getTitleView().setText("转生红包");
            tab3.getContainer().setVisibility(View.VISIBLE);
            tab3.getTitleView().setText("等级红包");

            aList.add(payListLayout);
            aList.add(inviteListLayout);
        }
        mAdapter = new SGPagerAdapter(aList);
        viewPager.setAdapter(mAdapter);
        tab1.focus();
        currentTab = tab1;
        // Tab clicks and pager swipes both end up here. onPageSelected passes isPagerJump as
        // false, so a swipe only moves the highlight and does not call setCurrentItem a second
        // time.
        tabsEvent = new SGHongbaoTabsEvent() {
            @Override
            protected void onTabClick(SGHongbaoTab tab, boolean isPagerJump) {
                super.onTabClick(tab, isPagerJump);
                // A click on the tab that already has focus returns at once, before anything is
                // focused again or the pager moves.
                if (currentTab != null) {
                    //如果点击了当前正在操作的按钮，则不作任何事
                    if (currentTab == tab) return;
                }

                // Exactly one tab gets focus and the other two are blurred. currentTab is updated
                // at the end so the next call can detect a repeated click.
                if (tab1.equals(tab)) {
                    tab1.focus();
                    tab2.blurs();
                    tab3.blurs();
                    if (isPagerJump)
                        viewPager.setCurrentItem(0);
                } else if (tab2.equals(tab)) {
                    tab1.blurs();
                    tab2.focus();
                    tab3.blurs();
                    if (isPagerJump)
                        viewPager.setCurrentItem(1);
                } else if (tab3.equals(tab)) {
                    tab1.blurs();
                    tab2.blurs();
                    tab3.focus();
                    if (isPagerJump)
                        viewPager.setCurrentItem(2);
                }
                //设置下一次点击时使用
                currentTab = tab;
            }
        };
        tab1.setOnTabClickListener(tabsEvent);
        tab2.setOnTabClickListener(tabsEvent);
        tab3.setOnTabClickListener(tabsEvent);

        // activeDesc is read when the icon is clicked, not when the listener is installed, so the
        // dialog shows whatever text userInfo last stored.
        findViewById(SGR.id.sg_hongbao_tip_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sgHongbaoMaskLayout.showTextDialog(activeDesc);
            }
        });

        // The mask layout hosts every pop-up: text, QR, confirm and bind-invite boxes. The
        // listeners above only use it when clicked, so creating it here is early enough for them.
        sgHongbaoMaskLayout = new SGHongbaoMaskLayout((LinearLayout) findViewById(SGR.id.sg_hongbao_mask_layout));

        SGLog.i("init HongBao UIPagerView");


        //首页页面
        final View homePage = findViewById(SGR.id.sg_hongbao_route_page_home);
        //抢红包页面
        snatchPage = findViewById(SGR.id.sg_hongbao_route_page_snatch);
        //提现页面
        withdrawPage = findViewById(SGR.id.sg_hongbao_route_page_withdraw);
        withdrawPageTitleTv = (TextView) findViewById(SGR.id.sg_hongbao_home_withdraw_title);
        //明细页面
        detailPage = findViewById(SGR.id.sg_hongbao_route_page_detail);

        final View contactPage = findViewById(SGR.id.sg_hongbao_contact);
        settingPage = findViewById(SGR.id.sg_hongbao_home_setting);
        detailListView = (ListView) detailPage.findViewById(SGR.id.sg_hongbao_detail_list);

        // Home is the starting route. For ROUTE_HOME, onShowPage loads nothing.
        onShowPage(ROUTE_HOME, homePage);

        View mainHeader = homePage.findViewById(SGR.id.sg_hongbao_main_header);
        final View mainHeaderContent = mainHeader.findViewById(SGR.id.sg_hongbao_main_header_content);
        final View leftLantern = mainHeader.findViewById(SGR.id.sg_hongbao_main_header_left_lantern);
        final View rightLantern = mainHeader.findViewById(SGR.id.sg_hongbao_main_header_right_lantern);

        // Each element of the intro starts off its final place: both lanterns 200 px up, the cloud
        // 200 px left, and the header content 120 dp up. The main content starts fully
        // transparent. The chained animations below bring each one back to 0 in turn.
        leftLantern.setTranslationY(-200);
        rightLantern.setTranslationY(-200);

        final View bottomCloud = mainHeader.findViewById(SGR.id.sg_hongbao_main_header_bottom_cloud);
        bottomCloud.setTranslationX(-200);
        mainHeaderContent.setTranslationY(-ImageUtils.dip2px(mainHeaderContent.getContext(), 120));

        sg_hongbao_guafen_layout = findViewById(SGR.id.sg_hongbao_guafen_layout);
        sg_hongbao_guafen_layout.setVisibility(View.GONE);

        homeMainContent = (FrameLayout) homePage.findViewById(SGR.id.sg_hongbao_main_content);
        homeMainContent.setAlpha(0);

        // The steps run one after another, each started by the previous step's end listener. The
        // header bounces for 1200 ms, the lanterns drop for 200 ms, the cloud slides for 200 ms
        // and the content fades in for 300 ms, about 1.9 s in total.
        mainHeaderContent.animate().setDuration(1200).translationY(0).setInterpolator(new BounceInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                leftLantern.animate().setDuration(200).translationY(0).start();
                // Both lanterns animate for 200 ms at the same time. Only the right lantern's end
                // listener moves the chain on, so the left one needs no listener.
                rightLantern.animate().setDuration(200).translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);


                        bottomCloud.animate().setDuration(200).translationX(0).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                homeMainContent.animate().setDuration(300).alpha(1).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // From here on, a type -1 list that arrives late shows its
                                        // section immediately instead of waiting for this fade.
                                        isIntroFinished = true;
                                        if (isShowSg_hongbao_guafen_layout) {
                                            sg_hongbao_guafen_layout.setTranslationY(0);
                                            sg_hongbao_guafen_layout.setAlpha(0);
                                            sg_hongbao_guafen_layout.setVisibility(View.VISIBLE);
                                            // The section fades in over 800 ms. After that, the
                                            // stored level-list resize runs so it can measure
                                            // against the page with the section visible.
                                            sg_hongbao_guafen_layout.animate().translationY(1).alpha(1).setDuration(800).setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);

                                                    // firstListViewResize is still null if the level
                                                    // list has not arrived yet. In that case
                                                    // redPacketList posts the resize itself when the
                                                    // list comes.
                                                    if (firstListViewResize != null) {
                                                        SGLog.i("xxxxx");
                                                        firstListViewResize.run();
                                                    } else {
                                                        SGLog.i("yyyy");
                                                    }


                                                }
                                            }).start();

                                        } else {
                                            if (firstListViewResize != null) {
                                                firstListViewResize.run();
                                            }
                                        }
                                        // Both heights are measured once, after the intro.
                                        // homeContentDiffHeight is the space the non-pager parts
                                        // take, for example 900 − 600 = 300.
                                        // oldHomeMainContentHeight is the floor that
                                        // ListAdpaterView never shrinks below. Both stay 0 until
                                        // this point.
                                        homeContentDiffHeight = homeMainContent.getMeasuredHeight() - viewPager.getMeasuredHeight();
                                        oldHomeMainContentHeight = homePage.getMeasuredHeight();
                                    }
                                }).start();

                            }
                        }).start();
                    }
                }).start();
            }
        }).start();


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private boolean isHideHomePageHeader = false;
            private int oldHeight = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SGLog.i(String.format("onPageSelected:%s", position));
                switch (position) {
                    case 0:
                        tabsEvent.onTabClick(tab1, false);
                        isHideHomePageHeader = false;
                        if (hongBaoType == HongBaoType.huihezhi) {
                            hongbaoController.initRedPackList(11);
                        }
                        if (hongBaoType == HongBaoType.snk) {
                            hongbaoController.initRedPackList(8);
                        }
                        break;
                    case 1:
                        tabsEvent.onTabClick(tab2, false);
                        isHideHomePageHeader = true;
                        if (hongBaoType == HongBaoType.huihezhi) {
                            hongbaoController.initRedPackList(12);
                        }
                        if (hongBaoType == HongBaoType.snk) {
                            hongbaoController.initRedPackList(9);
                        }
                        break;
                    case 2:
                        tabsEvent.onTabClick(tab3, false);
                        isHideHomePageHeader = true;
                        if (hongBaoType == HongBaoType.huihezhi) {
                            hongbaoController.initRedPackList(13);
                        }
                        if (hongBaoType == HongBaoType.snk) {
                            hongbaoController.initRedPackList(10);
                        }
                        break;
                    default:
                        SGLog.e("未知的选择");
                        break;
                }
            }

            private void startHeightAnimation(final View view, int from, int to, AnimatorListenerAdapter l) {
                ValueAnimator animator = ValueAnimator.ofInt(from, to);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.bottomMargin = value;
                        view.setLayoutParams(layoutParams);
                    }
                });
                animator.addListener(l);
                animator.setDuration(200);
                animator.start();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //抢红包页面处理
        findViewById(SGR.id.sg_hongbao_router_view_go_snatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onShowPage runs only after the incoming page has finished sliding, so the snatch
                // list request (code 4) starts once the page is in place.
                goPageAnimation(homePage, snatchPage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snatchPage.setX(0);
                        onShowPage(ROUTE_SNATCH, snatchPage);
                    }
                });
            }
        });
        // The snatch page's confirm button shares the binding handler, so it also opens the WeChat
        // binding QR or reports that the account is already bound.
        snatchPage.findViewById(SGR.id.sg_hongbao_input_box_confrim).setOnClickListener(bindingWechatBtnlickEvent);
        snatchPage.findViewById(SGR.id.sg_hongbao_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPageAnimation(snatchPage, homePage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Resetting x after the animation guarantees the final position, even if
                        // the animation ended early.
                        homePage.setX(0);
                        onShowPage(ROUTE_HOME, homePage);
                    }
                });
            }
        });
        //抢红包页面处理


        //前往提现页面处理
        findViewById(SGR.id.sg_hongbao_go_withdraw_page_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag records which withdrawal this page was opened for: 1 for the task red
                // packets, 2 for the one reached from the shared section. The confirm button reads
                // it back as an Integer. The withdraw page is opened only from this handler and
                // the one below, so the tag is always set before confirm can be clicked.
                withdrawButton.setTag(1);
                ((TextView) withdrawPage.findViewById(SGR.id.sg_hongbao_rule_tv)).setText(rule);
                withdrawPageTitleTv.post(new Runnable() {
                    @Override
                    public void run() {
                        withdrawPageTitleTv.setText("任务红包提现");
                    }
                });
                // The amount options are requested before the slide starts. amountList later
                // replaces withdrawChooseGroup with the options for this kind.
                hongbaoController.initWithdrawList(1);
                goPageAnimation(homePage, withdrawPage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snatchPage.setX(0);
                        onShowPage(ROUTE_WITHDRAW, withdrawPage);
                    }
                });
            }
        });
        //前往提现页面处理


        //前往瓜分提现页面
        findViewById(SGR.id.sg_hongbao_guafen_withdraw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the task withdrawal, but with tag 2, grab_red_rule as the rule text
                // and amount list 2.
                withdrawButton.setTag(2);
                ((TextView) withdrawPage.findViewById(SGR.id.sg_hongbao_rule_tv)).setText(grab_red_rule);
                withdrawPageTitleTv.post(new Runnable() {
                    @Override
                    public void run() {
                        withdrawPageTitleTv.setText("瓜分红包提现");
                    }
                });
                hongbaoController.initWithdrawList(2);
                goPageAnimation(homePage, withdrawPage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snatchPage.setX(0);
                        onShowPage(ROUTE_WITHDRAW, withdrawPage);
                    }
                });
            }
        });
        //前往瓜分提现页面


        //提现页面返回
        withdrawPage.findViewById(SGR.id.sg_hongbao_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPageAnimation(withdrawPage, homePage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        homePage.setX(0);
                        onShowPage(ROUTE_HOME, homePage);
                    }
                });
            }
        });
        //提现页面返回


        //提现页面提现按钮
        withdrawButton = withdrawPage.findViewById(SGR.id.sg_hongbao_withdraw_confirm_btn);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击提现
                if (closeActive) {
                    showMessage("活动已结束");
                    return;
                }
                if (withdrawChooseGroup != null) {
                    if (withdrawChooseGroup.getCurrentAmount() != null) {
                        hongbaoController.withdraw(withdrawChooseGroup.getCurrentAmount(), (Integer) v.getTag());
                    }
                }
            }
        });
        //提现页面提现按钮


        //前往记录页面处理
        findViewById(SGR.id.sg_hongbao_detail_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onShowPage asks for page 1 of the records once the slide ends. redPackWalletList
                // then fills the list.
                goPageAnimation(homePage, detailPage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        detailPage.setX(0);
                        onShowPage(ROUTE_DETAIL, detailPage);
                    }
                });
            }
        });
        //前往记录页面处理


        //红包记录页面返回
        detailPage.findViewById(SGR.id.sg_hongbao_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPageAnimation(detailPage, homePage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        homePage.setX(0);
                        onShowPage(ROUTE_HOME, homePage);
                    }
                });
            }
        });
        //红包记录页面返回


        contactWebView = (WebView) contactPage.findViewById(SGR.id.sg_hongbao_contact_webView);
        //初始化客服webView
        initContactWebView(contactWebView);
        // Shared by the contact buttons on the home page and the pay list, so both open the same
        // contact page.
        final Runnable goContact = new Runnable() {
            @Override
            public void run() {
                goPageAnimation(homePage, contactPage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        contactPage.setX(0);
                        onShowPage(ROUTE_CONTACT, contactPage);
                    }
                });
            }
        };

        // Also called with a null view from the JavaScript bridge. For that reason it ignores its
        // argument, and the back animation is the same either way.
        closeContactEvent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPageAnimation(contactPage, homePage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        homePage.setX(0);
                        onShowPage(ROUTE_HOME, homePage);
                    }
                });
                // The web view is hidden as soon as the back animation starts. ROUTE_CONTACT makes
                // it visible again on the next visit.
                contactWebView.setVisibility(View.GONE);
            }
        };

        //设置页面
        homePage.findViewById(SGR.id.sg_hongbao_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening settings checks the WeChat binding status again through onShowPage
                // (ROUTE_SETTING).
                goPageAnimation(homePage, settingPage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        settingPage.setX(0);
                        onShowPage(ROUTE_SETTING, settingPage);
                    }
                });
            }
        });
        //绑定微信点击
        settingPage.findViewById(SGR.id.sg_hongbao_setting_bindding_wechat).setOnClickListener(bindingWechatBtnlickEvent);
        //设置页面返回
        settingPage.findViewById(SGR.id.sg_hongbao_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPageAnimation(settingPage, homePage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        homePage.setX(0);
                        onShowPage(ROUTE_HOME, homePage);
                    }
                });
            }
        });

        //设置退出登录页面
        settingPage.findViewById(SGR.id.sg_hongbao_setting_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout result arrives as a status code. All of the follow-up work is moved
                // onto the UI thread with runOnUiThread before any view or dialog is touched.
                SGAPI.getInstance().logout(getActivity(), new ZentaVoCallBackListener.OnCallbackListener() {
                    @Override
                    public void callback(final int statusCode) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Status LOGOUT_SUCCESS additionally tears down the floating view.
                                // The preference resets and the dismiss run for any status.
                                if (statusCode == ZentaVoCallBackListener.OnLoginProcessListener.LOGOUT_SUCCESS) {
                                    SGNewFloatView.getInstance().onDestroyFloatView();
                                }
                                if (ZentaVoCallBackListener.mOnLoginProcessListener != null) {
                                    ZentaVoCallBackListener.mOnLoginProcessListener.sendEmptyMessage(statusCode);
                                }
                                ImageUtils.setSharePreferences(getActivity(), "SG_COM_PLATFORM_SUCCESS", false);
                                ImageUtils.setSharePreferences(getActivity(), "zentavo_login", false);
                                ImageUtils.setSharePreferences(getActivity(), "isFastReg", false);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                });
                                //登出的同时要把悬浮按钮也注销了
                                if (SGFloatMenuDialog.getInstance(getActivity()) != null) {
                                    SGFloatMenuDialog.getInstance(getActivity()).dismiss();
                                }
                            }
                        });
                    }
                });
            }
        });

        //绑定邀请人
        settingPage.findViewById(SGR.id.sg_hongbao_setting_bindding_invite_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an account without an inviter gets the input box. The entered code goes to
                // the controller after the box has finished hiding, because the request is made in
                // hide's completion runnable.
                if (!isBindInvite) {
                    sgHongbaoMaskLayout.showBindInvitePersonBox(new SGHongbaoMaskBindInvitePersonBoxEvent() {
                        @Override
                        protected void onBindInvitePerson(final String invitePersonCode) {
                            //隐藏之前的掩蔽框
                            sgHongbaoMaskLayout.hide(new Runnable() {
                                @Override
                                public void run() {
                                    hongbaoController.binddingInvitePersonBox(invitePersonCode);
                                }
                            });
                        }
                    });
                } else {
                    showMessage("您已绑定邀请人");
                }
            }
        });


        //等级客服按钮
        resetContactVisible(homePage.findViewById(SGR.id.sg_hongbao_contact_btn));
        // This contact button, like the one on the pay list, is shown only when
        // resetContactVisible finds the stored switch equal to 1. Both buttons run goContact.
        homePage.findViewById(SGR.id.sg_hongbao_contact_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goContact.run();
            }
        });

        //充值客服按钮
        resetContactVisible(payListLayout.findViewById(SGR.id.sg_hongbao_contact_btn));
        payListLayout.findViewById(SGR.id.sg_hongbao_contact_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goContact.run();
            }
        });
        // Copies the public account name to the clipboard, then offers to open WeChat once the
        // mask hides. Returning false leaves the touch event unconsumed.
        payListLayout.findViewById(SGR.id.sg_hongbao_pay_list_go_wecaht).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                copyText(getContext(), wechatPublicNumber);
                sgHongbaoMaskLayout.showConfirmDialog("提示", "公众号已复制", "前往微信", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sgHongbaoMaskLayout.hide(new Runnable() {
                            @Override
                            public void run() {
                                goWechat();
                            }
                        });
                    }
                });
                return false;
            }
        });

        //返利〉二维码
        inviteListLayout.findViewById(SGR.id.sg_hongbao_share_qr_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sgHongbaoMaskLayout.showQrDialog("");
            }
        });

        //返利〉分享链接
        inviteListLayout.findViewById(SGR.id.sg_hongbao_share_link_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sgHongbaoMaskLayout.showConfirmDialog("提示", "链接已生成:", "复制链接", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sgHongbaoMaskLayout.hide();
                        copyText(getContext(), "");
                    }
                });
            }
        });

        //返利〉分享邀请码
        inviteListLayout.findViewById(SGR.id.sg_hongbao_share_code_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // inviteCode is empty until userInfo has run, and the same value is shown and
                // copied.
                sgHongbaoMaskLayout.showConfirmDialog("提示", String.format("邀请码已生成:%s", inviteCode), "复制邀请码", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sgHongbaoMaskLayout.hide();
                        copyText(getContext(), inviteCode);
                    }
                });
            }
        });


        // The three slots of the shared section and their separators. initGuaFenHongbaoShow shows
        // as many slots as there are items, up to three.
        sg_hongbao_guafen_item1_ly = (ViewGroup) findViewById(SGR.id.sg_hongbao_guafen_item1_ly);
        sg_hongbao_guafen_item1_hr = findViewById(SGR.id.sg_hongbao_guafen_item1_hr);
        sg_hongbao_guafen_item2_ly = (ViewGroup) findViewById(SGR.id.sg_hongbao_guafen_item2_ly);
        sg_hongbao_guafen_item2_hr = findViewById(SGR.id.sg_hongbao_guafen_item2_hr);
        sg_hongbao_guafen_item3_ly = (ViewGroup) findViewById(SGR.id.sg_hongbao_guafen_item3_ly);

        sg_hongbao_guafen_amount = (TextView) findViewById(SGR.id.sg_hongbao_guafen_amount);


        // Runs last, so every view and field the callbacks touch already exists when the
        // controller answers.
        initData();
    }

    /**
     * The stored int "switchKefu" decides visibility: 1 shows the view, and any other value,
     * including an unset one, hides it.
     */
    private void resetContactVisible(View v) {
        if (ImageUtils.getIntKeyForValue(getActivity(), "switchKefu") == 1) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    //初始化数据
    private void initData() {
        // The only request made on startup. It asks for list type -1, which fills the section
        // above the tabs. The tab lists are requested from onPageSelected.
        hongbaoController.initRedPackList(-1);

    }

    /**
     * 微信绑定状态刷新
     */
    private void hongbaoControllerRefreshWechatBindStatus() {
        // Once an account is known to be bound, the server is not asked again. Otherwise the view
        // refreshes at once from the current flags, and redPackWechatBindingStatus refreshes it
        // again when the answer arrives.
        if (!isBindWechat) {

            hongbaoController.refreshIsBindWechatStatus();
            //界面
            _refreshIsBindWechatView();
        }
    }

    /**
     * 初始化客服的webView
     *
     * @param webView
     */
    private void initContactWebView(final WebView webView) {
        // Exposes closeContact to page scripts as window.sghongbao. WebView calls
        // JavascriptInterface methods on a background thread, so the close action is posted to the
        // main looper before any view is animated. Any exception it throws is caught and printed.
        WebViewUtils.init(webView).addJavascriptInterface(new SGHongbaoContactJsBridge() {
            @Override
            @JavascriptInterface
            public void closeContact() {
                SGLog.i("custom service activity dismiss");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (closeContactEvent != null) {
                                closeContactEvent.onClick(null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, "sghongbao");
        // Runs only on pages whose URL contains the customer-service host checked here. Once
        // progress passes 80, it injects a touchend listener that calls
        // window.sghongbao.closeContact when the tapped element's class contains "close".
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (view.getUrl() == null || !view.getUrl().contains("qiyukf.com")) {
                    return;
                }
                if (newProgress > 80) {
                    //页面加载完成注入js代码
                    String js = "document.body.addEventListener('touchend', function(event){ console.log('event', event); if(event.target.getAttribute('class').indexOf('close') != -1){ window.sghongbao && window.sghongbao.closeContact(); } })";
                    view.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            SGLog.i("webview javascript code hook success");
                        }
                    });
                }
            }
        });
        // Returning false lets the WebView load every link itself instead of handing it to another
        // app.
        webView.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            /**
             * 顾名思义: 在页面请求开始时将调用该回调
             * @param view
             * @param url
             * @param favicon
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
        });

    }

    /**
     * Puts the text on the clipboard as a plain-text clip with no label, replacing whatever was
     * there before.
     */
    public static void copyText(Context mContext, String content) {
        ClipboardManager clipboard = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, content);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * 检测某ApK是否安装
     */
    private static boolean checkApkExist(Context context, String packageName) {
        // getApplicationInfo throws when the package is not installed, and any exception is
        // reported as not installed.
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 前往微信
     */
    void goWechat() {
        // Starts WeChat's launcher activity in a new task with request code 0. When the app is
        // missing, the user gets a text dialog instead.
        if (checkApkExist(getContext(), "com.tencent.mm")) {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setComponent(cmp);
            getActivity().startActivityForResult(intent, 0);
        } else {
            SGLog.e("wechat app not install");
            sgHongbaoMaskLayout.showTextDialog("请先安装微信");
        }
    }


    /**
     * 前进动画
     *
     * @param currentPage
     * @param nextPage
     */
    void goPageAnimation(final View currentPage, final View nextPage, AnimatorListenerAdapter l) {
        // The current page slides to x = −1000 over 200 ms and then becomes INVISIBLE. The next
        // page starts at x = 1000 and slides to 0. The distances are fixed pixels, not screen
        // widths. A view's animator keeps its last listener, so each call installs a fresh one,
        // and l goes on the incoming page so its route action runs when that page arrives.
        currentPage.animate().x(-1000).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                currentPage.setVisibility(View.INVISIBLE);
            }
        }).start();

        nextPage.setX(1000);
        nextPage.setVisibility(View.VISIBLE);
        nextPage.animate().x(0).setListener(l).setDuration(200).start();
    }

    /**
     * 后退动画
     *
     * @param currentPage
     * @param nextPage
     */
    void backPageAnimation(final View currentPage, final View nextPage, AnimatorListenerAdapter l) {
        // The mirror of goPageAnimation with 800 px distances. The leaving page moves right, and
        // its GONE is posted after the animation ends. The returning page comes in from x = −800,
        // and l fires when it reaches 0.
        currentPage.animate().x(800).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (currentPage != null)
                    currentPage.post(new Runnable() {
                        @Override
                        public void run() {
                            currentPage.setVisibility(View.GONE);
                        }
                    });

            }
        }).start();

        nextPage.setX(-800);
        nextPage.setVisibility(View.VISIBLE);
        nextPage.animate().x(0).setDuration(200).setListener(l).start();
    }

    /**
     * 页面控制
     *
     * @param route
     * @param page
     */
    void onShowPage(int route, View page) {
        // Loads data for the page just shown. Snatch asks for list 4, withdraw and settings check
        // the binding status, and detail asks for page 1. Contact loads its URL only when the web
        // view is empty or on another host, so coming back keeps the page already open.
        SGLog.i("HongBao onShowPage");
        switch (route) {
            case ROUTE_HOME:
                SGLog.i("ROUTE_HOME");
                break;
            case ROUTE_SNATCH:
                hongbaoController.initRedPackList(4);
                SGLog.i("ROUTE_SNATCH");
                break;
            case ROUTE_WITHDRAW:
                SGLog.i("ROUTE_WITHDRAW");
                hongbaoControllerRefreshWechatBindStatus();
                break;
            case ROUTE_DETAIL:
                SGLog.i("ROUTE_DETAIL");
                hongbaoController.getRedPackDetailsByPage(1);
                break;
            case ROUTE_CONTACT:
                SGLog.i("ROUTE_CONTACT");
                //加载等级客服
                String url = contactWebView.getUrl();
                if (TextUtils.isEmpty(url) || !url.contains("qiyukf.com"))
                    contactWebView.loadUrl(hongbaoController.getContactUrl(getContext()));
                contactWebView.setVisibility(View.VISIBLE);
                break;
            case ROUTE_SETTING:
                hongbaoControllerRefreshWechatBindStatus();
                SGLog.i("ROUTE_SETTING");
                break;
            default:
                SGLog.i(String.format("未知的页面%s", route));
                break;
        }
    }


    @Override
    public void showLoading() {

    }

    @Override
    protected void update(View view) {


    }

    @Override
    public void hideLoading() {

    }

    /**
     * A holder for the user-info text views. initView fills it and userInfo writes to it.
     */
    class UserInfoTextViews {
        /**
         * 红包余额 金额 可领取元
         */
        TextView accountTv, roleInfoTv, redAmountTv, canReceiveAmountTv, expriceTimePv;
    }

    UserInfoTextViews userInfoTextViews = new UserInfoTextViews();

    @Override
    public void userInfo(final RedPackService.UserInfo userInfo) {
        inviteCode = userInfo.getInvite_code();
        isBindWechat = userInfo.getIs_bind_wx() == 1;
        isBindInvite = userInfo.getIs_bind_invite() == 1;
        bindWechatUrl = userInfo.getBind_url();
        rule = userInfo.getRule();
        grab_red_rule = userInfo.getGrab_red_rule();
        final SGHongbao2Dialog that = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                _refreshIsBindWechatView();
                sg_hongbao_guafen_amount.setText("余额：￥" + userInfo.getGrab_red_balance());
                // Builds text such as "S1.Hero(50级)" from server name, role name and level.
                that.userInfoTextViews.roleInfoTv.setText(userInfo.getServer_name() + "." + userInfo.getRole_name() + String.format("(%s)", userInfo.getRole_level() + "级"));
                that.userInfoTextViews.redAmountTv.setText("余额：￥" + userInfo.getRed_amount());
                that.userInfoTextViews.canReceiveAmountTv.setText(userInfo.getCan_receive_amount() + "元");
                wechatPublicNumber = userInfo.getFav_wxgzh();
                ((TextView) payListLayout.findViewById(SGR.id.sg_hongbao_wechat_gzh_v)).setText(wechatFlowerPrefix + wechatPublicNumber);
                // A repeated userInfo call cancels the previous countdown first, so only one timer
                // posts into the expiry view.
                if (timer != null) timer.cancel();
                timer = new Timer();

                long timelong;
                // Seconds left until expire_time, which is compared with the current epoch time in
                // seconds. For example, an expiry 3600 s away starts the display at 3600, and it
                // drops by one each tick.
                timelong = userInfo.getExpire_time() - (new Date().getTime() / 1000);
                if (timelong <= 0) {
                    that.userInfoTextViews.expriceTimePv.post(new Runnable() {
                        @Override
                        public void run() {
                            that.userInfoTextViews.expriceTimePv.setText("活动已结束");
                        }
                    });
                } else {
                    // Starts at once and then repeats every 1000 ms on the Timer's own thread.
                    // Each tick posts the formatted text to the view, because views may only be
                    // changed on the main thread.
                    timer.schedule(new TimerTask() {
                        long timestamp;

                        {
                            timestamp = timelong;
                        }

                        @Override
                        public void run() {
                            that.userInfoTextViews.expriceTimePv.post(new Runnable() {
                                @Override
                                public void run() {
                                    String s = Util.secondsToMinutes(timestamp, " 天 ", " 时 ", " 分 ", " 秒 ");
                                    that.userInfoTextViews.expriceTimePv.setText("剩余领取时间     " + s);
                                }
                            });
                            timestamp -= 1;
                        }
                    }, 0, 1000);
                }
                that.activeDesc = userInfo.getDesc();

                //提现页面更新是否绑定微信状态
                TextView withdraw_width_is_bind_wechat_tv = (TextView) withdrawPage.findViewById(SGR.id.sg_hongbao_width_is_bind_wechat_tv);
                View sg_hongbao_bind_wechat_Rl = withdrawPage.findViewById(SGR.id.sg_hongbao_bind_wechat_Rl);
                // The withdraw page's binding row mirrors the server flag. A bound account shows
                // "已绑定" and the row gets no click listener, while an unbound account's row opens
                // the same binding QR as the other bind buttons.
                if (userInfo.getIs_bind_wx() == 1) {
                    withdraw_width_is_bind_wechat_tv.setText("已绑定");
                    sg_hongbao_bind_wechat_Rl.setOnClickListener(null);
                } else {
                    withdraw_width_is_bind_wechat_tv.setText("未绑定");
                    sg_hongbao_bind_wechat_Rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindingWechatBtnlickEvent.onClick(view);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows either the arrow image or the end text for the WeChat and inviter rows, based on
     * isBindWechat and isBindInvite. It touches views, so callers run it on the main thread or
     * post it there.
     */
    private void _refreshIsBindWechatView() {
        if (isBindWechat) {
            settingPage.findViewById(SGR.id.sg_hongbao_setting_bindding_wechat_image).setVisibility(View.GONE);
            settingPage.findViewById(SGR.id.sg_hongbao_setting_bindding_wechat_endTv).setVisibility(View.VISIBLE);
        } else {
            settingPage.findViewById(SGR.id.sg_hongbao_setting_bindding_wechat_image).setVisibility(View.VISIBLE);
            settingPage.findViewById(SGR.id.sg_hongbao_setting_bindding_wechat_endTv).setVisibility(View.GONE);
        }
        //邀请人
        if (!isBindInvite) {
            settingPage.findViewById(SGR.id.sg_hongbao_setting_bindding_invite_person_image).setVisibility(View.VISIBLE);
            settingPage.findViewById(SGR.id.sg_hongbao_setting_bindding_invite_person_endTv).setVisibility(View.GONE);
        } else {
            settingPage.findViewById(SGR.id.sg_hongbao_setting_bindding_invite_person_image).setVisibility(View.GONE);
            settingPage.findViewById(SGR.id.sg_hongbao_setting_bindding_invite_person_endTv).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancelled by onStop and replaced by every userInfo call.
     */
    Timer timer;

    @Override
    public void redPacketList(final int type, final List<RedPackService.RedPack> list) {
        SGLog.i(String.format("红包列表:%s", type));

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case -1:
                        SGLog.i("瓜分红包列表:" + list.toString());
                        // isShowSg_hongbao_guafen_layout is read when the intro fade ends. If this
                        // list arrives after that point, the section is shown here directly.
                        isShowSg_hongbao_guafen_layout = (list.size() > 0 ? true : false);
                        if (isShowSg_hongbao_guafen_layout) {
                            initGuaFenHongbaoShow(list);
                            if (isIntroFinished) {
                                sg_hongbao_guafen_layout.setAlpha(1);
                                sg_hongbao_guafen_layout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An empty list hides the section. This matters if an earlier
                            // non-empty answer had shown it.
                            sg_hongbao_guafen_layout.post(new Runnable() {
                                @Override
                                public void run() {
                                    sg_hongbao_guafen_layout.setVisibility(View.GONE);
                                }
                            });
                        }

                        break;
                    case 8:
                    case 11:
                        // The resize is stored in firstListViewResize and also posted now, so it
                        // runs both when this list arrives and again after the intro, whichever
                        // comes later. Only a list with more than five items changes any height.
                        hongbaoLevelListAdapter = new SGHongbaoListAdapter(list, getContext());
                        ListView levelListView = (ListView) levelListLayout.findViewById(SGR.id.sg_hongbao_level_list_view);
                        levelListView.setAdapter(hongbaoLevelListAdapter);
                        firstListViewResize = new Runnable() {
                            @Override
                            public void run() {
                                SGLog.i("list size:" + list.size());
                                if (list.size() > 5) {
                                    final ListView finalLevelListView = (ListView) levelListLayout.findViewById(SGR.id.sg_hongbao_level_list_view);
                                    finalLevelListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SGLog.i("list size222:" + list.size());
                                            ListAdpaterView(finalLevelListView);
                                        }
                                    });

                                }

                            }
                        };
                        SGLog.i("zzzzz");
                        levelListView.post(firstListViewResize);
                        break;
                    case 9:
                    case 12:
                        // The pay and invite lists are resized at once when they have more than
                        // five items. Nothing reruns them after the intro.
                        hongbaoPayListAdapter = new SGHongbaoListAdapter(list, getContext());
                        final ListView payListView = (ListView) payListLayout.findViewById(SGR.id.sg_hongbao_pay_list_view);
                        payListView.setAdapter(hongbaoPayListAdapter);


                        if (list.size() > 5) {

                            ListAdpaterView(payListView);
                        }

                        break;
                    case 10:
                    case 13:
                        hongbaoInviteListAdapter = new SGHongbaoListAdapter(list, getContext());
                        final ListView inviteListView = (ListView) inviteListLayout.findViewById(SGR.id.sg_hongbao_invite_list_view);
                        inviteListView.setAdapter(hongbaoInviteListAdapter);

                        if (list.size() > 5) {

                            ListAdpaterView(inviteListView);

                        }
                        break;
                    case 4:
                        // The snatch list gets only an adapter, with no height syncing.
                        hongbaoLuckyListAdapter = new SGHongbaoLuckyListAdapter(list, getContext());
                        final ListView luckyListView = (ListView) snatchPage.findViewById(SGR.id.sg_hongbao_snatch_hongbao_list);
                        luckyListView.setAdapter(hongbaoLuckyListAdapter);
                        break;
                    default:
                        SGLog.i(String.format("未知的红包类型:%s", type));
                        break;
                }

            }
        });
    }

    /**
     * Fills up to three slots. One item hides slots 2 and 3 and both separators, and two items
     * show slot 2 and the first separator. Three or more show everything, so with five items only
     * the first three appear. An empty list changes nothing.
     */
    private void initGuaFenHongbaoShow(final List<RedPackService.RedPack> list) {
        final int len = list.size();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (len > 0) {
                    if (len == 1) {
                        sg_hongbao_guafen_item1_hr.setVisibility(View.GONE);
                        sg_hongbao_guafen_item2_ly.setVisibility(View.GONE);
                        sg_hongbao_guafen_item2_hr.setVisibility(View.GONE);
                        sg_hongbao_guafen_item3_ly.setVisibility(View.GONE);

                        changeGuafenHongbaoInfo(sg_hongbao_guafen_item1_ly, list.get(0), SGR.drawable.sg_hongbao_guafen_center_bg1);

                    } else if (len == 2) {
                        sg_hongbao_guafen_item1_hr.setVisibility(View.VISIBLE);
                        sg_hongbao_guafen_item2_ly.setVisibility(View.VISIBLE);
                        sg_hongbao_guafen_item2_hr.setVisibility(View.GONE);
                        sg_hongbao_guafen_item3_ly.setVisibility(View.GONE);

                        changeGuafenHongbaoInfo(sg_hongbao_guafen_item1_ly, list.get(0), SGR.drawable.sg_hongbao_guafen_center_bg1);

                        changeGuafenHongbaoInfo(sg_hongbao_guafen_item2_ly, list.get(1), SGR.drawable.sg_hongbao_guafen_center_bg2);

                    } else {
                        sg_hongbao_guafen_item1_hr.setVisibility(View.VISIBLE);
                        sg_hongbao_guafen_item2_ly.setVisibility(View.VISIBLE);
                        sg_hongbao_guafen_item2_hr.setVisibility(View.VISIBLE);
                        sg_hongbao_guafen_item3_ly.setVisibility(View.VISIBLE);

                        changeGuafenHongbaoInfo(sg_hongbao_guafen_item1_ly, list.get(0), SGR.drawable.sg_hongbao_guafen_center_bg1);

                        changeGuafenHongbaoInfo(sg_hongbao_guafen_item2_ly, list.get(1), SGR.drawable.sg_hongbao_guafen_center_bg2);

                        changeGuafenHongbaoInfo(sg_hongbao_guafen_item3_ly, list.get(2), SGR.drawable.sg_hongbao_guafen_center_bg3);

                    }
                }
            }
        });

    }

    /**
     * Fills one slot from an item, using a background drawable that depends on the slot. red_info
     * is rendered as HTML.
     */
    private void changeGuafenHongbaoInfo(final ViewGroup itemView, final RedPackService.RedPack bean, final int resId) {
        itemView.post(new Runnable() {
                          @Override
                          public void run() {
                              TextView itemExpireText = (TextView) itemView.findViewById(SGR.id.sg_hongbao_guafen_item_expire_text);
                              TextView itemTitileText = (TextView) itemView.findViewById(SGR.id.sg_hongbao_guafen_item_title);
                              TextView itemRedInfoText = (TextView) itemView.findViewById(SGR.id.sg_hongbao_guafen_item_red_info);
                              ImageView itemCenterBgImg = (ImageView) itemView.findViewById(SGR.id.sg_hongbao_guafen_center_money_bg);
                              Button itemBtn = (Button) itemView.findViewById(SGR.id.sg_hongbao_guafen_item_btn);


                              itemExpireText.setText(bean.getExpire_text());
                              itemTitileText.setText(bean.getTitle());
                              itemRedInfoText.setText(Html.fromHtml(bean.getRed_info()));
                              itemCenterBgImg.setBackground(getContext().getResources().getDrawable(resId));
                              itemBtn.setText(bean.getButton_text());

                              itemBtn.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View view) {
                                      // The button acts only when status is 1. An is_ktx of "0"
                                      // claims the packet, using the id parsed as an int. Any
                                      // other is_ktx value withdraws it as kind 2 with amount "0".
                                      if (bean.getStatus() == 1) {
                                          //领取
                                          if (bean.getIs_ktx().equals("0")) {
                                              hongbaoController.receiveRedPack(Integer.parseInt(bean.getId()));

                                          } else {
                                              //提现
                                              hongbaoController.withdraw("0", bean.getId(), 2);
                                          }
                                      }
                                  }
                              });


                          }
                      }

        );


    }

    @Override
    public void amountList(final List<RedPackService.AmountListItem> list) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new choose group over the withdraw page's container. The
                // confirm button reads its current amount.
                withdrawChooseGroup = new SGHongbaoWithdrawChooseGroup((ViewGroup) withdrawPage.findViewById(SGR.id.sg_hongbao_withdraw_choose_group), list);
            }
        });
    }

    @Override
    public void showMessage(String message) {
        // Every message, including those from the static handler, appears in the mask layout's
        // text dialog.
        sgHongbaoMaskLayout.showTextDialog(message);
    }

    @Override
    public void redPackWalletList(final List<RedPackService.RedPackWalletItem> list, final int page) {
        if (detailListView != null) {
            detailListView.post(new Runnable() {
                @Override
                public void run() {
                    if (page <= 1) {
                        detailListAdapter = new SGHongbaoDetailListAdapter(list, getContext());
                        detailListView.setAdapter(detailListAdapter);
                    }
                }
            });
        }
    }

    @Override
    public void redPackWechatBindingStatus(RedPackService.isBindWechat bindWechat) {
        // The controller calls this from its pool thread, so the view refresh is posted.
        isBindWechat = bindWechat.getIs_bind_wx() == 1;
        settingPage.post(new Runnable() {
            @Override
            public void run() {
                _refreshIsBindWechatView();
            }
        });
    }

    @Override
    public void closeActive() {
        closeActive = true;
    }

    @Override
    public void showBindWechatView() {
        SGHongbaoMaskLayout.post(new Runnable() {
            @Override
            public void run() {
                sgHongbaoMaskLayout.showQrDialog(bindWechatUrl);
            }
        });
    }

    /**
     * Values for hongBaoType. huihezhi and snk have their own tab titles and list codes in this
     * class.
     */
    public static enum HongBaoType {
        huihezhi, aoteman, snk;
    }

    private int homeContentDiffHeight = 0;
    private int oldHomeMainContentHeight = 0;

    /**
     * Installs a layout listener on the list that resizes homeMainContent, then posts
     * setListViewHeightBasedOnChildren, whose new height triggers that listener. If list height
     * plus homeContentDiffHeight exceeds oldHomeMainContentHeight, the content takes that sum plus
     * 0 to 29 random pixels. For example, 1200 + 300 > 1000 gives 1500 to 1529. Otherwise it keeps
     * the old height, so 500 + 300 ≤ 1000 gives 1000.
     */
    void ListAdpaterView(final ListView listView) {
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            private ViewGroup.LayoutParams lp;

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LinearLayout.LayoutParams homeMainContentLayoutParams = new LinearLayout.LayoutParams(homeMainContent.getLayoutParams());
                SGLog.i(homeMainContentLayoutParams.height + "::height");
                SGLog.i(homeMainContentLayoutParams.width + ":::width");

                Random random = new Random();
                int addPixelHeight = random.nextInt(30);
                if (listView.getMeasuredHeight() + homeContentDiffHeight > oldHomeMainContentHeight)
                    homeMainContentLayoutParams.height = view.getMeasuredHeight() + homeContentDiffHeight + addPixelHeight;
                else
                    homeMainContentLayoutParams.height = oldHomeMainContentHeight;
                homeMainContent.setLayoutParams(homeMainContentLayoutParams);


            }
        });
        listView.post(new Runnable() {
            @Override
            public void run() {
                setListViewHeightBasedOnChildren(listView);
            }
        });
    }

    /**
     * The two flags settle the race between the intro animation and list type -1. Whichever
     * finishes second is the one that reveals the section.
     */
    private boolean isShowSg_hongbao_guafen_layout = false;
    private boolean isIntroFinished = false;

    /**
     * 同步tab子listView的内容高度
     */
    private Runnable firstListViewResize = null, secondListViewResize = null;

    @Override
    protected void onStop() {
        super.onStop();

        if (timer != null) timer.cancel();
    }


    /**
     * Makes a ListView as tall as all its rows. A missing adapter leaves the height unchanged.
     * Each row is measured with MeasureSpec 0, which is UNSPECIFIED, and adds its height plus 2
     * px, then the dividers between rows are added. For example, six 100 px rows with a 1 px
     * divider give 6 × 102 + 5 = 617.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        //item数量
        int itemCount = listAdapter.getCount();
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
            View listItem = listAdapter.getView(itemIndex, null, listView);
            // getView is called without a recycled view, so every row is inflated again just to be
            // measured.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() + 2;
        }

        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

}

/**
 * A base listener whose onTabClick does nothing. initView overrides it with the tab-switching
 * logic and registers that one instance on all three tabs.
 */
class SGHongbaoTabsEvent {
    protected void onTabClick(SGHongbaoTab tab, boolean isPagerJump) {

    }
}
