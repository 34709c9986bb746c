/*
 * Shows a two-page dialog for a red-packet campaign: a campaign page with a reward list, the
 * remaining pool amount and a live countdown, and a user page with balance, binding state,
 * withdrawal, wallet details and contact. It also holds an embedded web page built from common
 * request parameters. Requests go through SGRedPacketControl on a shared thread pool, and answers
 * come back to onSGRequestFinished, which branches on the request tag. Those answers update views,
 * preferences and the fields packMoney, moneyList, withdrawalAmountTxt and isBang, which later
 * steps such as withdrawal read. Two java.util.Timer instances run off the UI thread and post view
 * changes back through runOnUiThread, and a static instance is reused by getInstance until dismiss
 * clears it.
 */
package com.zentavo.mobile.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentavo.mobile.SGRedPacketControl;
import com.zentavo.mobile.activity.SGWebViewActivity;
import com.zentavo.mobile.adapter.HongbaoAdapter;
import com.zentavo.mobile.base.CommonFunctionUtils;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.base.SGSmallDialog;
import com.zentavo.mobile.custom.SGWebview;
import com.zentavo.mobile.dialog.hongbao.adpater.SGPagerAdapter;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.SGUtils;
import com.zentavo.mobile.utils.SdkUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.mobile.widget.view.SGHomeDialog;
import com.zentavo.mobile.widget.view.SGRegisterAgreementDialog;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.HongbaoPackMoneyDetailsBean;
import com.zentavo.sdk.net.model.HongbaoSettingBean;
import com.zentavo.sdk.net.model.RedPacketBean;
import com.zentavo.sdk.net.service.BaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own request callback and click listener, so every tab, button and network answer is
 * routed back into this one object.
 */
public class SGHongbaoDialog extends SGSmallDialog implements SGRequestCallback, View.OnClickListener {

    /**
     * Cached instance for getInstance; dismiss sets it back to null, so the next getInstance after
     * a dismiss builds a fresh dialog.
     */
    private static SGHongbaoDialog instance;

    /**
     * Activity passed to the constructor, used for runOnUiThread in the timer tasks and as the
     * owner of the follow-up dialogs.
     */
    private Activity mActivity;

    private LinearLayout hongbaoLayout;
    private LinearLayout userLayout;
    private TextView hongbaoTabText;
    private TextView hongbaoTabLineText;
    private TextView userTabText;
    private TextView userTabLineText;

    private ViewPager mViewPager;
    /**
     * Holds the two pages shown by the ViewPager: index 0 is the campaign page and index 1 is the
     * user page, matching the setCurrentItem calls and the page-change switch.
     */
    private List<View> pageview;

    private SwipeRefreshLayout mswipeRefreshLayout;
    // 推广
    private ListView listView;
    private HongbaoAdapter hongbaoAdapter = null;
    private TextView sgRemainingMoneyText;
    private TextView sgRemainingTimeText;
    /**
     * Written by the countdown timer thread and read by the UI runnable it posts, so these three
     * fields carry one tick's result from one thread to the other.
     */
    private long day;
    private long hour;
    private long minute;



    /**
     * Ticks once per second for the countdown; it is cancelled and nulled when the campaign has
     * ended or the context is gone.
     */
    private Timer timeTimer;


    private TextView ruleText;

    // 用户
    public TextView hongbaoAccountText;
    public TextView hongbaoAmountText;
    public TextView hongbaoRechangeText;
    public TextView hongbaoAmountDetailText;
    public TextView hongbaoBangStatusText;
    public TextView hongbaoBangText;
    public ImageView userWeixinImg;
    /**
     * Weixin binding flag from the latest user answer; only the value 1 counts as bound.
     */
    private int isBang;
    /**
     * Notice text from the "warm_prompt" field of the user answer, handed on to the withdrawal
     * dialog.
     */
    private String withdrawalAmountTxt;
    public TextView connectUsText;

    /**
     * Current balance, set from the user answer or updatePackMoney, and passed to the withdrawal
     * dialog.
     */
    private double packMoney;
    /**
     * Polls the stored weixin binding status; a non-null value makes weixinBangTimer return at
     * once, so only one poll runs at a time.
     */
    private Timer weixinStatuTtimer;

    /**
     * Withdrawal amounts parsed from the user answer; stays null until a "hongbaoUser" answer has
     * been handled.
     */
    private String[] moneyList;

    /**
     * Set when a tap outside only hid the keyboard instead of closing the dialog.
     */
    boolean alreadyTouch = false;

    /**
     * Selects the campaign tab: the active label becomes 16sp, black and fake-bold with its
     * underline visible, while the other tab becomes 14sp in the grey progress colour with its
     * underline hidden.
     */
    private void hongbaoChecked() {

        // Guards calls made before initView has built the pager.
        if(mViewPager == null) {
            return;
        }

        // Also called from the page-change listener after a swipe, where the page is already
        // current, so this call then only keeps the tab styling in step.
        mViewPager.setCurrentItem(0);

        hongbaoTabText.setTextSize(16);
        hongbaoTabText.setTextColor(getContext().getResources().getColor(SGR.color.sg_black));
        hongbaoTabText.getPaint().setFakeBoldText(true);
        hongbaoTabLineText.setVisibility(View.VISIBLE);
        userTabText.setTextSize(14);
        userTabText.setTextColor(getContext().getResources().getColor(SGR.color.sg_progress_text));
        userTabText.getPaint().setFakeBoldText(false);
        userTabLineText.setVisibility(View.INVISIBLE);
    }

    /**
     * select user layout
     */
    private void userChecked() {

        if(mViewPager == null) {
            return;
        }

        // Mirrors hongbaoChecked with the roles of the two tabs swapped.
        mViewPager.setCurrentItem(1);

        userTabText.setTextSize(16);
        userTabText.setTextColor(getContext().getResources().getColor(SGR.color.sg_black));
        userTabText.getPaint().setFakeBoldText(true);
        userTabLineText.setVisibility(View.VISIBLE);
        hongbaoTabText.setTextSize(14);
        hongbaoTabText.getPaint().setFakeBoldText(false);
        hongbaoTabText.setTextColor(getContext().getResources().getColor(SGR.color.sg_progress_text));
        hongbaoTabLineText.setVisibility(View.INVISIBLE);
    }

    public SGHongbaoDialog(Activity context) {
        super(context);
        mActivity = context;
    }

    /**
     * Not synchronized; the cached dialog keeps the Activity from its first call until dismiss
     * resets instance.
     */
    public static SGHongbaoDialog getInstance(Activity context) {

        if (instance == null) {
            instance = new SGHongbaoDialog(context);
        }

        return instance;
    }

    @Override
    protected View bindLayout(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(SGR.layout.sg_hongbao_activity, null);
    }

    @Override
    protected void initView(View rootView) {
        // Runs before the tab views are looked up, so the web view and its refresh layout are
        // ready first.
        loadHongbaoUrl(rootView);
        hongbaoLayout = (LinearLayout) rootView.findViewById(SGR.id.layout_hongbao);
        userLayout = (LinearLayout) rootView.findViewById(SGR.id.layout_hongbao_user);
        hongbaoTabText = (TextView) rootView.findViewById(SGR.id.text_hongbao_tab);
        hongbaoTabLineText = (TextView) rootView.findViewById(SGR.id.text_hongbao_tab_line);
        userTabText = (TextView) rootView.findViewById(SGR.id.text_user_tab);
        userTabLineText = (TextView) rootView.findViewById(SGR.id.text_user_tab_line);
        hongbaoLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        pageview = new ArrayList<View>();
        // Both pages are inflated up front and kept in memory, so the views of each page exist
        // before their init methods run.
        pageview.add(getLayoutInflater().inflate(SGR.layout.sg_hongbao_fragment, null));
        pageview.add(getLayoutInflater().inflate(SGR.layout.sg_hongbao_user_fragment, null));
        mViewPager = (ViewPager) rootView.findViewById(SGR.id.viewpager);
        // The cast needs pageview to really be an ArrayList, which holds because it is created as
        // one above.
        mViewPager.setAdapter(new SGPagerAdapter((ArrayList<View>) pageview));
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        initHongbao(pageview.get(0));
        initHongbaoUser(pageview.get(1));
        // Starts on the campaign tab.
        hongbaoChecked();
    }

    private void initHongbao(View rootView) {
        listView = (ListView) rootView.findViewById(SGR.id.list_view);
        sgRemainingMoneyText = (TextView) rootView.findViewById(SGR.id.text_sg_remaining_money);
        sgRemainingTimeText = (TextView) rootView.findViewById(SGR.id.text_sg_remaining_time);
        mswipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(SGR.id.mswipeRefreshLayout);
        ruleText = (TextView) rootView.findViewById(SGR.id.text_huodong_rule);


        mswipeRefreshLayout.setColorSchemeResources(SGR.color.sg_theme_color);
        mswipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the campaign settings; the spinner is stopped in the
                // "hongbaoSetting" branch of onSGRequestFinished.
                getTasks();
            }
        });
        // A cache colour hint of 0 makes it transparent, so the list background shows through
        // while scrolling.
        listView.setCacheColorHint(0);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Enables pull-to-refresh only when the list is scrolled fully to the top: the
                // first item must be position 0 and its top edge at 0. An empty list leaves enable
                // false, which turns refresh off.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mswipeRefreshLayout.setEnabled(enable);
            }
        });


        ruleText.setOnClickListener(this);
        initHongbaoData();
    }

    private void initHongbaoData() {

        // Shows the pool amount cached in preferences by an earlier settings answer, so a value
        // appears before the network answer arrives.
        String moneyStr = ImageUtils.getStringKeyForValue(getContext(), "remainingMoney");
        sgRemainingMoneyText.setText(moneyStr + "元");
        // The adapter starts from the shared static list in SGBaseInfo and gets this dialog as its
        // callback.
        hongbaoAdapter = new HongbaoAdapter(getActivity(), SGBaseInfo.hongbaoList, this);
        listView.setAdapter(hongbaoAdapter);

        timeTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                timeTask();
            }
        };
        // A delay of 0 with a period of 1000 ms runs the first tick at once, then one tick per
        // second on the timer's own thread.
        timeTimer.schedule(task, 0, 1000);// 立即启动任务，每1s执行一次

    }

    /**
     * Computes the remaining campaign time from the end timestamp in seconds stored under
     * "remainingTime" and posts the text to the UI thread.
     */
    private void timeTask() {
        // Once the dialog has no context, the timer stops itself on its next tick.
        if (getContext() == null) {
            if (timeTimer != null) {
                timeTimer.cancel();
                timeTimer = null;
            }
            return;
        }
        long time = System.currentTimeMillis() / 1000;// 当前时间戳（秒）
        long endTime = ImageUtils.getLongKeyForValue(getContext(), "remainingTime");
        // Seconds left until the end; zero or less means the campaign is over and the timer is
        // stopped.
        long timeConfig = endTime - time;// 活动还有多少时间结束
        if (timeConfig <= 0) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    sgRemainingTimeText.setText("活动已结束");
                    if (timeTimer != null) {
                        timeTimer.cancel();
                        timeTimer = null;
                    }
                }
            });

        } else {

            // For example, 93784 seconds left gives day 93784 / 86400 = 1, hour (93784 % 86400) /
            // 3600 = 7384 / 3600 = 2, and minute (93784 % 3600) / 60 = 184 / 60 = 3, shown as 1
            // day 2 hours 3 minutes.
            day = timeConfig / (60 * 60 * 24);
            hour = (timeConfig % (60 * 60 * 24)) / (60 * 60);
            minute = (timeConfig % (60 * 60)) / 60;
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    sgRemainingTimeText.setText("仅剩下" + day + "天" + hour + "小时" + minute + "分钟");
                    // Under one minute left, all three parts are 0, so the ended text replaces the
                    // countdown, the settings are requested again and the timer is cancelled.
                    if (day == 0 && hour == 0 && minute == 0) {
                        sgRemainingTimeText.setText("活动已结束");
                        getTasks();
                        if (timeTimer != null) {
                            timeTimer.cancel();
                            timeTimer = null;
                        }
                    }
                }
            });

        }
    }

    /**
     * Branches on the request tag. Each branch parses its own result type, either a bean cast or a
     * JSON string built from result.toString(), and JSON errors only print a stack trace.
     */
    @Override
    public void onSGRequestFinished(String tag, Object result) {

        if (tag.equals("hongbaoExchange")) {

            // The redeemed amount is read as a float from the JSON in the bean's data string; it
            // updates the shown balance, and then the settings are reloaded so the reward list
            // reflects the redemption.
            RedPacketBean  redPacketBean = (RedPacketBean) result;
            if (redPacketBean.getCode() == 0 && redPacketBean.getData() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(redPacketBean.getData());
                    SGLog.i("兑换红包：" + redPacketBean.getData());

                    float packMoney = Float.parseFloat(jsonObject.getString("amount"));
                    updatePackMoney(packMoney);
                    getTasks();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }  else if (tag.equals("hongbaoSetting")) {

            HongbaoSettingBean settingBean = (HongbaoSettingBean) result;
            SGLog.i("红包配置：" + settingBean.getData());
            // Only a ret of 0 with data is applied. The pool total is shown and cached under
            // "remainingMoney", and the conditions replace the shared static list before the
            // adapter gets it.
            if (settingBean.getRet() == 0 && settingBean.getData() != null) {
                if (getContext() != null) {
                    sgRemainingMoneyText.setText(settingBean.getData().getSum_amount() + "元");
                    ImageUtils.setSharePreferences(getContext(), "remainingMoney", settingBean.getData().getSum_amount() + "");
                    if (settingBean.getData() != null && settingBean.getData().getConditions() != null) {
                        SGBaseInfo.hongbaoList = settingBean.getData().getConditions();
                        SdkUtils.isDou(SGBaseInfo.hongbaoList, getContext());
                        if (hongbaoAdapter != null) {
                            hongbaoAdapter.setData(SGBaseInfo.hongbaoList);
                            // The spinner is stopped only here, so it keeps spinning if the answer
                            // has no conditions or the adapter is missing.
                            mswipeRefreshLayout.setRefreshing(false);
                        }
                    }

                }

            }


        } else if (tag.equals("hongbaoRole")) {
            try {
                JSONObject userObject = new JSONObject(result.toString());
                if (userObject.getInt("code") == 0) {
                    userObject.getJSONObject("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tag.equals("hongbaoAmount")) {
            try {
                JSONObject user2Object = new JSONObject(result.toString());
                // On success the user info is requested again under "hongbaoUser", which refreshes
                // the balance and binding views; on failure the server's "msg" text is shown.
                if (user2Object.getInt("code") == 0) {
                    ToastUtils.toastShow(getActivity(), "提现成功！");
                    ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

                        @Override
                        public void run() {
                            SGRedPacketControl.getInstance().getUser(getActivity(), "hongbaoUser", SGHongbaoDialog.this);
                        }
                    });

                } else {
                    ToastUtils.toastShow(getActivity(), user2Object.getString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (tag.equals("hongbaoBangWeixin")) {
            try {
                JSONObject user2Object = new JSONObject(result.toString());
                if (user2Object.getInt("code") != 0) {
                    return;
                }
                // Opens the "url" field of the answer in SGWebViewActivity.
                JSONObject dataObject = user2Object.getJSONObject("data");
                String url = dataObject.getString("url");
                Intent intent = new Intent(getContext(), SGWebViewActivity.class);
                intent.putExtra("url", url);
                getContext().startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (tag.equals("flagWalletList")) {
            try {
                JSONObject user2Object = new JSONObject(result.toString());
                if (user2Object.getInt("code") != 0) {
                    return;
                }
                // Each element of the "data" array becomes one HongbaoPackMoneyDetailsBean; an
                // empty array only shows a toast, and otherwise this dialog closes and the details
                // dialog takes its place.
                JSONArray dateArray = user2Object.getJSONArray("data");
                List<HongbaoPackMoneyDetailsBean> list = new ArrayList<HongbaoPackMoneyDetailsBean>();
                if (dateArray.length() > 0) {
                    for (int i = 0; i < dateArray.length(); i++) {
                        HongbaoPackMoneyDetailsBean bean = HongbaoPackMoneyDetailsBean
                                .jsonToBean(dateArray.getJSONObject(i));
                        list.add(bean);
                    }

                }
                if (list.size() == 0) {
                    ToastUtils.toastShow(getActivity(), "暂无钱包明细");
                } else {
                    dismiss();
                    SGPackMoneyDetailsDialog mPackMoneyDetailsDialog = new SGPackMoneyDetailsDialog(this.mActivity,
                            list,
                            this);
                    mPackMoneyDetailsDialog.show();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (tag.equals("hongbaoUserRechange")) {
            try {
                JSONObject dataUserObject = new JSONObject(result.toString());
                if (dataUserObject.getInt("code") != 0) {
                    return;
                }

                // "attention_status" is saved before it is read in the else-if below, so that
                // check uses the value from this answer.
                JSONObject userObject = dataUserObject.getJSONObject("data");
                ImageUtils.setSharePreferences(getContext(), "attention_status",
                        userObject.getString("attention_status"));

                // Picks the next dialog: unbound users get a bind prompt whose callback starts
                // status polling, a stored attention status of "0" gets the QR code dialog, and
                // anyone else gets the withdrawal dialog. In every case this dialog is then
                // dismissed.
                isBang = userObject.getInt("bang_wx");
                if (isBang != 1) {
                    SGMessageDialog mMessageDialog = new SGMessageDialog(mActivity, "绑定微信账号才能兑换红包哦～", "去绑定", this,
                            new WeixinCallBack() {

                                @Override
                                public void weixinCallback() {
                                    weixinBangTimer();
                                }

                                @Override
                                public void cancleWeixinBang() {
                                    if (weixinStatuTtimer != null) {
                                        weixinStatuTtimer.cancel();
                                    }

                                }
                            });
                    mMessageDialog.show();
                } else if (ImageUtils.getStringKeyForValue(getContext(), "attention_status").equals("0")) {
                    SGQrcodeDialog mQrcodeDialog = new SGQrcodeDialog(mActivity, this);
                    mQrcodeDialog.show();
                } else {
                    // moneyList, withdrawalAmountTxt and packMoney come from the last
                    // "hongbaoUser" answer, so they are null or 0 if none has been handled yet.
                    SGHongbaoRechangeDialog mRechangeDialog = new SGHongbaoRechangeDialog(mActivity, moneyList,
                            withdrawalAmountTxt,
                            packMoney, this, this);

                    mRechangeDialog.show();
                }
                dismiss();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (tag.equals("hongbaoUser")) {
            try {
                JSONObject dataUserObject = new JSONObject(result.toString());
                if (dataUserObject.getInt("code") != 0) {
                    // 不提示异常信息
                    return;
                }

                // Fills the user page and the fields the withdrawal flow reads later.
                JSONObject userObject = dataUserObject.getJSONObject("data");

                packMoney = userObject.getDouble("amount");

                ImageUtils.setSharePreferences(getContext(), "attention_status",
                        userObject.getString("attention_status"));
                hongbaoAmountText.setText("¥" + packMoney + "元");
                isBang = userObject.getInt("bang_wx");
                withdrawalAmountTxt = userObject.getString("warm_prompt");

                // When bound, the weixin name is shown and the bind button is turned into a grey,
                // non-clickable "bound" label; otherwise the button is made visible.
                if (isBang == 1) {
                    hongbaoBangStatusText.setText(userObject.getString("wxname"));// 设置微信名字
                    hongbaoBangText.setText("已绑定");
                    hongbaoBangText.setClickable(false);
                    hongbaoBangText.setBackground(getContext().getDrawable(
                            SGR.drawable.sg_gray_bg_round_bang_));
                } else {
                    hongbaoBangStatusText.setText("未绑定");
                    hongbaoBangText.setVisibility(View.VISIBLE);
                }

                String cash_withdrawal_amountStr = userObject.getString("cash_withdrawal_amount");

                // Drops the first and last character and splits on commas; a value such as
                // "[1,5,10]" becomes the three strings "1", "5" and "10".
                moneyList = cash_withdrawal_amountStr.substring(1, cash_withdrawal_amountStr.length() - 1).split(",");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询红包活动
     */
    private void getTasks() {


        // The request runs on the shared pool, and its answer comes back through
        // onSGRequestFinished with the tag "hongbaoSetting".
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SGRedPacketControl.getInstance().getSetting(getContext(), "hongbaoSetting", SGHongbaoDialog.this);
            }
        });

    }

    private void initHongbaoUser(View rootView) {

        hongbaoAccountText = (TextView) rootView.findViewById(SGR.id.text_hongbao_account);
        hongbaoAmountDetailText = (TextView) rootView.findViewById(SGR.id.text_hongbao_amonut_detail);
        hongbaoAmountText = (TextView) rootView.findViewById(SGR.id.text_hongbao_amount);
        hongbaoRechangeText = (TextView) rootView.findViewById(SGR.id.text_hongbao_rechange);
        hongbaoBangStatusText = (TextView) rootView.findViewById(SGR.id.text_hongbao_bang_status);
        hongbaoBangText = (TextView) rootView.findViewById(SGR.id.text_hongbao_bang);
        userWeixinImg = (ImageView) rootView.findViewById(SGR.id.img_user_weixin);
        connectUsText = (TextView) rootView.findViewById(SGR.id.text_connect_us);

        hongbaoAccountText.setOnClickListener(this);
        hongbaoRechangeText.setOnClickListener(this);
        hongbaoAmountDetailText.setOnClickListener(this);
        hongbaoBangText.setOnClickListener(this);
        connectUsText.setOnClickListener(this);

        // Loads the user page data as soon as its views are bound.
        initHongbaoUserData();
    }

    private void initHongbaoUserData() {
        // All three requests run in order on one pool thread; each answer is handled by its tag in
        // onSGRequestFinished.
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SGRedPacketControl.getInstance().getUser(getContext(), "hongbaoUser", SGHongbaoDialog.this);
                SGRedPacketControl.getInstance().getRole(getContext(), "hongbaoRole", SGHongbaoDialog.this);
                SGRedPacketControl.getInstance().getSetting(getContext(), "hongbaoSetting", SGHongbaoDialog.this);
            }
        });
    }

    /**
     * Does nothing until the user page views exist. Otherwise it updates the label, the packMoney
     * field and the "packAmount" preference together, so the three stay in step.
     */
    public void updatePackMoney(float packMoney) {
        if (hongbaoAmountText != null) {
            hongbaoAmountText.setText("¥" + packMoney + "元");
            this.packMoney = packMoney;
            ImageUtils.setSharePreferences(getContext(), "packAmount", packMoney);

        }
    }

    /**
     * Polls the "weixin_status" preference once per second. A value of 0 ends polling, resets the
     * preference to -999 so a later poll does not see the old success, and requests the user info
     * to refresh the binding views.
     */
    public void weixinBangTimer() {
        SGLog.i("开始轮询1");
        if (weixinStatuTtimer != null) {
            return;
        }
        SGLog.i("开始轮询2");

        weixinStatuTtimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                int weixinStatus = ImageUtils.getIntKeyForValue(getContext(), "weixin_status");
                SGLog.i("开始轮询1：：" + weixinStatus);

                if (weixinStatus == 0) {
                    // The timer is cancelled from inside its own task, so no further ticks run
                    // after this one.
                    if (weixinStatuTtimer != null) {
                        weixinStatuTtimer.cancel();
                    }
                    ImageUtils.setSharePreferences(getContext(), "weixin_status", -999);
                    // 重新请求数据刷新用户信息
                    ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

                        @Override
                        public void run() {
                            SGRedPacketControl.getInstance()
                                    .getUser(getContext(), "hongbaoUser", SGHongbaoDialog.this);
                        }
                    });
                } else {

                    boolean getStatu = ImageUtils.getStringKeyForBoolValue(getContext(), "wxBangTimer");

                }

            }
        };
        weixinStatuTtimer.schedule(task, 0, 1000);
    }

    /**
     * Views are matched by identity against the stored fields, so only the views registered in
     * initView, initHongbao and initHongbaoUser are handled.
     */
    @Override
    public void onClick(View view) {

        if (view == hongbaoLayout) {
            hongbaoChecked();
        } else if (view == userLayout) {
            userChecked();
        } else if (view == ruleText) {
            new SGRegisterAgreementDialog(mActivity, 0, "normal", "SGHongbaoDialog").show();
        } else if (view == hongbaoAccountText) {
            // This dialog closes before the home dialog opens, which also clears the cached
            // instance.
            dismiss();
            SGHomeDialog.getInstance(mActivity, this).show();

        } else if (view == hongbaoRechangeText) {
            // Withdrawal first fetches fresh user info under its own tag, and the
            // "hongbaoUserRechange" branch then chooses which dialog to show.
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    SGRedPacketControl.getInstance().getUser(getContext(), "hongbaoUserRechange", SGHongbaoDialog.this);
                }
            });

        } else if (view == hongbaoAmountDetailText) {
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    SGRedPacketControl.getInstance().getWalletList(getContext(), "flagWalletList", SGHongbaoDialog.this);
                }
            });
        } else if (view == hongbaoBangText) {
            // Stops early with a toast if the app with the package name checked here is not
            // installed.
            if (!CommonFunctionUtils.isAppInstalled(getContext(), "com.tencent.mm")) {
                ToastUtils.toastShow(getActivity(), "您未安装微信，请先安装微信后重试！");
                return;
            }
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    SGRedPacketControl.getInstance().saveWeChatInfo(getContext(), "hongbaoBangWeixin", SGHongbaoDialog.this);
                }
            });
            // Polling starts right after the bind request is queued, so the status change is
            // noticed without a manual refresh.
            weixinBangTimer();
        } else if (view == connectUsText) {
            // The QQ choice from preferences and the support URL are both passed to Util.dumpQQ.
            int witchQQ = ImageUtils.getIntKeyForValue(getContext(), "witchQQ");
            String url = SGUtils.getInstance().getKfUrl(getContext());
            Util.dumpQQ(getActivity(), witchQQ, url);
        }
    }

    /**
     * Refresh layout around the embedded web page, separate from mswipeRefreshLayout on the
     * campaign list.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    private SGWebview hongbaoWebView;

    public void loadHongbaoUrl(View rootView) {

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(SGR.id.swipe_reload);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Reloads the page and hides the spinner at once, so no loading indicator stays on
                // screen.
                hongbaoWebView.reload();


                swipeRefreshLayout.setRefreshing(false); // 不显示刷新动画
            }
        });
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {

                // Pull-to-refresh starts only when the web page is scrolled to its top, because
                // any positive scrollY counts as the child still being able to scroll up.
                return hongbaoWebView.getScrollY() > 0;
            }
        });

        hongbaoWebView = (SGWebview) rootView.findViewById(SGR.id.sg_web_hongbao);

        hongbaoWebView.getSettings().setJavaScriptEnabled(true);
        hongbaoWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        hongbaoWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        hongbaoWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        hongbaoWebView.getSettings().setLoadsImagesAutomatically(true);
        hongbaoWebView.getSettings().setDomStorageEnabled(true);

        // The path is the files directory with "cache/" appended directly, with no separator added
        // in between.
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "cache/";
        hongbaoWebView.getSettings().setAppCachePath(cacheDirPath);
        // 1024 * 1024 * 20 = 20971520 bytes.
        hongbaoWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);//设置缓冲大小为20M
        hongbaoWebView.getSettings().setAppCacheEnabled(true);

        try {
            // The page URL takes the common request parameters plus the server_id and role_id
            // stored in preferences; any failure while building it is only logged and the page is
            // not loaded.
            String commParams = BaseService.getInstance().commonParams(getContext(), true);
            commParams = commParams + "&" + "server_id" + "="
                    + ImageUtils.getStringKeyForValue(getContext(), "serverId");
            commParams = commParams + "&" + "role_id" + "="
                    + ImageUtils.getStringKeyForValue(getContext(), "roleId");

            hongbaoWebView.loadUrl(BaseService.ZENTAVO_DOMAIN + "/sdk/red/h5Red?" + commParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exposes JavascriptInterfaces to page scripts under the name "AndroidCallBack".
        hongbaoWebView.addJavascriptInterface(new JavascriptInterfaces(getActivity()), "AndroidCallBack");
        hongbaoWebView.setWebViewClient(new SampleWebViewClient());
    }


    /**
     * 供网页js调用的接口
     */
    public class JavascriptInterfaces {

        /**
         * Kept from the constructor; the methods below use the outer dialog's activity instead.
         */
        private Context context;

        public JavascriptInterfaces(Context context) {
            this.context = context;
        }

        /**
         * Called by page script; bridge methods run on a WebView background thread, so showing the
         * home dialog is posted to the UI thread.
         */
        @JavascriptInterface
        public void IsShowUserInfo() {
            dismiss();
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {


                    SGHomeDialog.getInstance(getActivity(), SGHongbaoDialog.this).show();

                }
            });

        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (weixinStatuTtimer != null) {
            weixinStatuTtimer.cancel();
            weixinStatuTtimer = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Callback for the bind prompt: weixinCallback starts status polling, and cancleWeixinBang
     * cancels any polling timer.
     */
    public interface WeixinCallBack {

        public void weixinCallback();

        public void cancleWeixinBang();
    }

    /**
     * Nothing to refresh here; the views are updated directly by the request answers.
     */
    @Override
    protected void update(View view) {

    }

    /**
     * 网页加载回调
     */
    private class SampleWebViewClient extends WebViewClient {
        /**
         * Keeps the default WebViewClient behaviour for navigation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        /**
         * Returns true for any input.
         */
        private boolean parseAlipayScheme(String payInfo) {

            return true;

        }
    }

    @Override
    protected void onStart() {
        // Passes 0.9 and 0.6 to the base class's onStart and turns on its outside-tap listener,
        // which routes outside taps to onTouchOutside.
        onStart(0.9, 0.6).setOnOutSideListener();
    }

    /**
     * 重写点击外部就dismiss 改为点击外部处理
     */
    @Override
    public void onTouchOutside() {
        // A first outside tap while the keyboard is open only hides the keyboard; a tap with no
        // keyboard showing closes the dialog.
        if (isSHowKeyboard(getContext(), getCurrentFocus())) {
            alreadyTouch = true;
            Util.hideSoftInputForDialogFragment(SGHongbaoDialog.this, getActivity());
        } else {
            dismiss();
        }
    }

    /**
     * 判断键盘是否显示，显示点击外部隐藏键盘，否则消失对话框
     */
    public static boolean isSHowKeyboard(Context mContext, View v) {
        // 得到输入管理对象
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow returns true only if the keyboard was showing, and showSoftInput
        // then restores it. The net effect is a check that leaves the keyboard as it was, and a
        // null focus view counts as no keyboard.
        if (imm != null && v != null) {
            // 隐藏成功说明键盘正在显示，再重新显示出来
            if (imm.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
                imm.showSoftInput(v, 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the tab styling in step when the user swipes between pages instead of tapping a tab.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // Only pages 0 and 1 exist, so any other index is ignored.
            switch (index) {

                case 0:
                    hongbaoChecked();
                    break;

                case 1:
                    userChecked();
                    break;

            }
        }
    }
}
