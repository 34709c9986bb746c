/*
 * Connects a game's activity to the SDK's login, payment, data reporting and exit flows through
 * one shared instance that also receives the reply to every network request it starts. Login
 * results reach the game through the 2.0 `listener` and through the SGSDKListener that initSDK
 * installs, which turns SGSDK result codes into calls on the static game callback. Payment is a
 * chain of replies keyed by flag string: the order id reply calls doPay, the "pay" reply fills in
 * the channel options, and the coupon reply opens SGPayDialog and asks for the minor notice. Each
 * role report reply starts the QA, custom activity and lottery requests, whose answers go into
 * shared preferences or queued popups. `mActivity`, `params`, `mLoginPlatformFlag` and
 * `SGBaseInfo.gSessionObj` are shared by all these paths, so initSDK has to run before the others.
 */
package com.zentavo.game.sdk.connect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.zentavo.game.sdk.SGInitResult;
import com.zentavo.game.sdk.SGPayParams;
import com.zentavo.game.sdk.SGPayResult;
import com.zentavo.game.sdk.SGSDK;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.SGSDKListener;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.game.sdk.plugin.ZentaVoUser;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.game.sdk.verify.SGToken;
import com.zentavo.mobile.ChannelApplication;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.SGChannelAPI;
import com.zentavo.mobile.SGControlCenter;
import com.zentavo.mobile.SGOtherChannelApi;
import com.zentavo.mobile.SGPopupManager;
import com.zentavo.mobile.SGVoucherControl;
import com.zentavo.mobile.ZentaVoCallBackListener;
import com.zentavo.mobile.base.CommonFunctionUtils;
import com.zentavo.mobile.base.SGAppInfo;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.custom.CustProgressDialog;
import com.zentavo.mobile.dialog.SGLoginDialog;
import com.zentavo.mobile.dialog.SGMinorNoticeDialog;
import com.zentavo.mobile.dialog.SGNoticeDialog;
import com.zentavo.mobile.dialog.SGPayDialog;
import com.zentavo.mobile.dialog.SGQaAdPopupDialog;
import com.zentavo.mobile.dialog.SGUnionWebViewDialog;
import com.zentavo.mobile.dialog.SGVoucherDialog;
import com.zentavo.mobile.dialog.common.SGExitDialog;
import com.zentavo.mobile.floatView.SGNewFloatView;
import com.zentavo.mobile.gamenotice.SGShowGameNotice;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.service.SGAppInfoService;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.uppay.UPPaySDK;
import com.zentavo.mobile.utils.Constants;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.SGDeviceUtil;
import com.zentavo.mobile.utils.SGUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.mobile.widget.view.SGFcmDialog;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.LoginReturn;
import com.zentavo.sdk.net.model.OrderMes;
import com.zentavo.sdk.net.model.OrderMesDetail;
import com.zentavo.sdk.net.service.AnalysisService;
import com.zentavo.sdk.net.service.CustomActService;
import com.zentavo.sdk.net.service.PayService;
import com.zentavo.sdk.net.service.SystemService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SGRequestCallback so that every service call can pass `this`, and each reply comes
 * back to onSGRequestFinished tagged with the flag string given when the request was made.
 */
public class SGConnectSDK implements SGRequestCallback {
    /**
     * Created on the first getInstance call and reused after that; the constructor stays public,
     * so `new` can still make separate objects that share only the static callback.
     */
    private static SGConnectSDK mInstance = null;
    /**
     * Used for preferences, dialogs and runOnUiThread by every callback; initSDK, setActivity and
     * getOrderId each replace it, so later replies use whichever activity was set last.
     */
    private Activity mActivity;
    private CustProgressDialog mProgressdialog;
    /**
     * Checked against params.getPrice() when the "pay" reply arrives; a higher price hides the
     * loading dialog, shows a toast and ends the payment before any channel data is read.
     */
    private final int mMaxPrice = 20000;
    /**
     * Values the "flagLogin" reply can carry: FAILPLATFORM leaves the platform unchanged,
     * SGPLATFORM selects the built-in login, and any other value selects the third-party user
     * plugin.
     */
    private final String FAILPLATFORM = "-1";
    private final String THIRDPLATFORM = "0";
    private final String SGPLATFORM = "1";
    /**
     * Starts as SGPLATFORM and changes only in the "flagLogin" branch; when it equals
     * THIRDPLATFORM, logout, exit support and extra-data submission go through ZentaVoUser
     * instead.
     */
    private String mLoginPlatformFlag = SGPLATFORM;
    /**
     * Set true when the "flagLogin" reply names a platform and false when it returns FAILPLATFORM.
     */
    private boolean isGetLoginType = false;
    /**
     * When this is true as the "flagLogin" reply is handled, sdkLogin runs right after the
     * platform is chosen, and the flag is then cleared so that it runs once.
     */
    private boolean isLoginAfter = false;
    /**
     * Built by initLoginListen during construction and passed to SGShowGameNotice by sdkLogin; its
     * callbacks save accounts and report login or logout to SGSDK.
     */
    ZentaVoCallBackListener.OnLoginProcessListener listener;
    /**
     * The game's callback is static, so every instance shares it; initSDK sets it, and the
     * listener paths call it without a null check, so they expect initSDK to have run first.
     */
    private static SGSDKCallBack mSDKCallBack;
    /**
     * The payment in progress: the order id, "pay" and coupon reply handlers each add fields to
     * this same object before it reaches SGPayDialog, and a new sdkPay call replaces it partway
     * through any earlier chain.
     */
    private SGPayParams params;
    /**
     * Order id from the last successful "flagGetOrderId" reply, also written to the
     * "zentavo_orderid" preference and onto params.
     */
    private String orderid = "";
    private String ext = "";

    /**
     * The welcome-back banner added to the activity content after a login; it is set back to null
     * once removed from its parent, so a non-null value means a banner may still be on screen.
     */
    private View layoutView;

    /**
     * Message 0 slides the banner 500 px up over 500 ms and detaches it when the animation ends;
     * with no Looper given, the Handler binds to the thread that builds this object.
     */
    private final Handler layoutViewHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (layoutView != null) {
                    layoutView.animate().y(-500)
                            .setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    // Removes the view only while it is still attached, because
                                    // onAuthResult may already have detached the banner for a
                                    // newer login before this animation finished.
                                    if (layoutView.getParent() != null) {
                                        ((ViewGroup) layoutView.getParent()).removeView(layoutView);
                                        layoutView = null;
                                    }
                                }
                            })
                            .start();
                }else {
                    SGLog.i("layoutView为空");
                }
            }

            // Returning false means the message is not marked as handled, so the Handler's own
            // handleMessage also runs, which does nothing by default.
            return false;
        }
    });

    /**
     * One-shot timer that hides the banner 3 s after it has slid in; each new banner cancels the
     * old timer, so a pending hide from an earlier banner cannot cut the new one short.
     */
    private Timer layoutViewTimer;
    /**
     * Built by sdkLogout on the built-in platform and passed to SGAPI.logout; the getter and
     * setter let other code read or replace what runs when that logout completes.
     */
    private ZentaVoCallBackListener.OnCallbackListener logOutListener;

    /**
     * Web dialog for the custom activity auto popup; startAutoPopupCustomActDialog dismisses the
     * old dialog and swaps in a new one each time it runs.
     */
    private SGUnionWebViewDialog customActDialog;
    /**
     * Repeating timer that reopens customActDialog; it is cancelled before a new one is made, and
     * it cancels itself when the user is logged out or is_popup is false.
     */
    private Timer autoTimer;
    /**
     * Holds the is_popup value from the last custom activity reply that arranged auto popups; the
     * UI step of the timer reads it and cancels the timer once it is false.
     */
    private boolean is_popup = false;

    public ZentaVoCallBackListener.OnLoginProcessListener getListener() {
        return listener;
    }

    int callbackListenerCount = 0;

    /**
     * Lazy creation with no locking; every later call returns the same instance, along with its
     * listener, params and platform flag.
     */
    public static SGConnectSDK getInstance() {
        if (mInstance == null) {
            mInstance = new SGConnectSDK();
        }
        return mInstance;
    }

    /**
     * 2.0
     */
    public void initLoginListen() {
        // Code 0 saves the account list and then reports the session to SGSDK; codes -100 and 1
        // are only logged; any other code is passed to the game as a login cancel.
        listener = new ZentaVoCallBackListener.OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code) {
                switch (code) {
                    case 0:
                        SGLog.i("2.0用户登录成功");
                        // Clears the logout marker that finishLogoutProcess and the -81 result
                        // set, so that later checks see a logged-in user.
                        ImageUtils.setSharePreferences(mActivity, "isLogout", false);

                        // 保存登录的账号密码
                        String accountStr = ImageUtils.getStringKeyForValue(mActivity, "loginAccounts");
                        String passwordStr = ImageUtils.getStringKeyForValue(mActivity, "loginPassword");
                        SGLog.i("保存账号");
                        if (!TextUtils.isEmpty(accountStr)) {
                            // The stored list holds entries of the form "name@password" separated
                            // by "#", with the current user first; for example, stored "a@1#b@2#"
                            // with user c and password 3 becomes "c@3#a@1#b@2#".
                            String[] accountArray = accountStr.split("#");
                            int accountLength = accountArray.length;
                            // 账号不存在，直接保存
                            if (accountLength == 0) {
                                String newAccountStr = SGBaseInfo.gSessionObj.getUname() + "@" + passwordStr + "#";
                                ImageUtils.setSharePreferences(mActivity, "loginAccounts", newAccountStr);
                            } else { // 存在，就更新
                                // When no password was saved, the existing list is left as it is.
                                if (!TextUtils.isEmpty(passwordStr)) {
                                    List<String> accountList = new ArrayList<>();
                                    // 对比账号有无一样的，只要比对账号名字
                                    for (String account : accountArray) {
                                        // 如果字段没有，就不记录密码
                                        if (TextUtils.isEmpty(account)) {
                                            return;
                                        }

                                        // Only the name before "@" is compared, so an older entry
                                        // for the same user is dropped and replaced by the new
                                        // first entry with the current password.
                                        String accountName = account.split("@")[0];
                                        if (!accountName.equals(SGBaseInfo.gSessionObj.getUname())) {
                                            accountList.add(account);
                                        }
                                    }

                                    int accountListSize = accountList.size();
                                    // The current user was the only stored name, so the list is
                                    // rewritten with that single entry.
                                    if (accountListSize == 0) {
                                        String newAccounStr = SGBaseInfo.gSessionObj.getUname() + "@" + passwordStr + "#";
                                        ImageUtils.setSharePreferences(mActivity, "loginAccounts", newAccounStr);
                                    } else {
                                        String newAccounStr = SGBaseInfo.gSessionObj.getUname() + "@" + passwordStr + "#";
                                        newAccounStr += accountList.get(0) + "#";
                                        // With 2 or 3 other entries two are kept, giving three
                                        // names; with exactly 1 only that one is kept; with more
                                        // than 3 only the first is appended, because this
                                        // condition is false.
                                        if (accountListSize == 2 || accountListSize == 3) {
                                            newAccounStr += accountList.get(1) + "#";
                                        }
                                        ImageUtils.setSharePreferences(mActivity, "loginAccounts", newAccounStr);
                                    }
                                }
                            }
                        } else {
                            // No list is stored yet, so it starts with the current user;
                            // passwordStr is written even when it is empty, which gives "name@#".
                            String newAccountStr = SGBaseInfo.gSessionObj.getUname() + "@" + passwordStr + "#";
                            ImageUtils.setSharePreferences(mActivity, "loginAccounts", newAccountStr);
                        }
                        // The session is reported only after the list is saved, so SGSDK sees the
                        // same gSessionObj whose name was just stored.
                        SGSDK.getInstance().onLoginResult(SGBaseInfo.gSessionObj);
                        break;

                    case -100:
                        SGLog.i("2.0用户登录失败");
                        break;
                    case 1:
                        SGLog.i("2.0用户登录失败");
                        break;

                    default:
                        // Any code other than 0, -100 and 1 ends up here and is passed to the game
                        // as a login cancel.
                        mSDKCallBack.onLoginCancel();
                        break;
                }
            }

            // 用户注销登录
            @Override
            public void finishLogoutProcess(int code) {
                // Keeps the session object but blanks its uid, token and name, unlike sdkLogout's
                // SGAPI callback, which drops the whole object.
                if (SGBaseInfo.gSessionObj != null) {
                    SGBaseInfo.gSessionObj.setUid(null);
                    SGBaseInfo.gSessionObj.setToken(null);
                    SGBaseInfo.gSessionObj.setUname(null);
                }

                // Marks the user as logged out in preferences before SGSDK is told, so any check
                // during onLogout already sees the new state.
                ImageUtils.setSharePreferences(mActivity, "isLogout", true);
                SGLog.i("2.0用户注销登录");
                SGSDK.getInstance().onLogout();
            }
        };
    }

    /**
     * `listener` is always null here, so initLoginListen always runs and getListener returns a
     * non-null listener once the object exists.
     */
    public SGConnectSDK() {
        if (listener == null) {
            initLoginListen();
        }
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * The game must call this first with its main activity and callback: it records both, installs
     * the SGSDKListener, resets the session, loads app info, starts device activation and
     * initialises verification and UPPaySDK; the game hears of init success only when the
     * verification init callback fires.
     */
    public void initSDK(final Activity activity, SGSDKCallBack mSDKCallBack) {
        SGBaseInfo.gAllowAgreement = true;
        // Only when the "applicationInit" switch is on is a ChannelApplication built on the
        // application context and its onCreate run through Instrumentation.
        if (SGUtils.getInstance().isOpen(activity.getApplicationContext(), "applicationInit")) {
            Instrumentation ins = new Instrumentation();
            ins.callApplicationOnCreate(new ChannelApplication(activity.getApplicationContext()));
        }
        this.mActivity = activity;
        // Marks platform login as not yet successful; onAuthResult sets it to true and onLogout
        // sets it back to false.
        ImageUtils.setSharePreferences(activity, "SG_COM_PLATFORM_SUCCESS", false);
        // A missing onAppCreate or onAppAttachBaseContext only logs and shows a toast;
        // initialisation carries on either way.
        if (SGSDK.getInstance().application == null) {
            Log.e("zentavo", "don't have onAppCreate");
            ToastUtils.toastShow(activity, "请在application类接入onAppCreate方法并在manifest.xml中注册application");
        }
        if (SGSDK.getInstance().domainInfo == null) {
            Log.e("zentavo", "don't have onAppAttachBaseContext");
            ToastUtils.toastShow(activity, "请在application类接入onAppAttachBaseContext方法并在manifest.xml中注册application");

        }

        Log.e("zentavo", "application is already");

        // Records the width of the content root once layout has run, for later alignment.
        setChildAt0Width(activity);

        SGAPI.getInstance().savePlatformType(mActivity);

        SGAPI.getInstance().printVersion();
        // Must come before setCallBackListener, because the listener it installs forwards every
        // result through this static field.
        SGConnectSDK.mSDKCallBack = mSDKCallBack;
        setCallBackListener(activity);

        SGLog.i("clean userinfo");
        // Drops any previous session so that no callback sees the last user's identity before a
        // new login.
        SGBaseInfo.gSessionObj = null;

        setGameInfo(activity, true);
        SGAppInfoService appInfoService = new SGAppInfoService(activity);
        appInfoService.getAppInfoThread();

        JVerificationInterface.setDebugMode(true);
        final long start = System.currentTimeMillis();

        SGLog.i("初始化msa oaid库开始");

        // When the local-config flag is off, the agent and site ids are parsed to int and stored;
        // a non-numeric or null id throws NumberFormatException out of initSDK.
        if (!ImageUtils.getStringKeyForBoolValue(activity, Constants.ZENTAVO_USE_LOCAL_CONFIGINI)) {
            String agentID = CommonFunctionUtils.getAgentId(activity);
            String siteID = CommonFunctionUtils.getSiteId(activity);
            SGLog.i("本地A：" + agentID + "本地S：" + siteID);
            ImageUtils.setSharePreferences(activity, "spfAngetId", Integer.parseInt(agentID));
            ImageUtils.setSharePreferences(activity, "spfSiteId", Integer.parseInt(siteID));
            SGLog.i("本地Ax：" + agentID + "本地Sx：" + siteID);
        }

        // Fallback that activates after 3 s if the device-id lookup has not answered yet; the
        // device callback also activates and cancels this timer, and the cancel only stops the
        // fallback if it has not already fired.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SGControlCenter.getInstance().active(activity);
            }
        }, 3000);

        SGDeviceUtil.getInstance().init(mActivity, new SGDeviceUtil.Callback() {
            @Override
            public void onResult(SGDeviceUtil.SGDeviceInfo info) {
                SGLog.i("获取oaid:" + info.getOAID());
                // String concatenation stores a null OAID as the text "null" rather than skipping
                // the write.
                ImageUtils.setSharePreferences(mActivity, "oaid", info.getOAID() + "");

                SGControlCenter.getInstance().active(activity);
                timer.cancel();
            }
        });

        // Whatever code the verification init returns, its callback sends result 1 to SGSDK, which
        // is the code the listener installed above maps to onInitResult(0).
        JVerificationInterface.init(activity, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String result) {
                SGLog.i("[init] code = " + code + " result = " + result + " consists = " + (System.currentTimeMillis() - start));
                SGSDK.getInstance().onResult(1, "init success");
            }
        });

        UPPaySDK.getInstance().init(mActivity);

    }

    /**
     * 获取渲染布局宽度，用于控制对其
     * @param activity
     */
    private void setChildAt0Width(final Activity activity) {
        Log.e("zentavo", "setChildAt0Width");
        // The first child of the decor view is the root of the activity layout; posting to it
        // defers the read until after its pending layout, when the measured width is known and no
        // longer 0.
        final View view = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        view.post(new Runnable() {
            @Override
            public void run() {
                int mWidth = view.getMeasuredWidth();
                ImageUtils.setSharePreferences(activity, "zentavo_main_width", mWidth);
            }
        });
    }


    /**
     * Builds app info from manifest metadata and passes it to SGControlCenter; isInit is passed
     * straight through.
     */
    public void setGameInfo(Activity activity, boolean isInit) {
        SGAppInfo gameInfo = new SGAppInfo();
        gameInfo.setCtx(activity);
        String gameId = String.valueOf(SGHttpUtils.getIntFromMateData(activity, "ZENTAVO_GAME_ID"));
        gameInfo.setAppId(gameId);

        String apiKey = SGHttpUtils.getStringFromMateData(activity, "ZENTAVO_APP_KEY");
        gameInfo.setAppKey(apiKey);

        int channelId = 0;
        // A channel id of 0 becomes 1, so a missing ZENTAVO_CHANNELID value gives "1"; any other
        // value is used as read.
        channelId = SGHttpUtils.getIntFromMateData(activity, "ZENTAVO_CHANNELID") == 0 ? 1 : SGHttpUtils.getIntFromMateData(activity, "ZENTAVO_CHANNELID");
        gameInfo.setChannelId(channelId + "");
        SGControlCenter.getInstance().inital(gameInfo, isInit);
    }


    // 设置一些回调接口，比如初始化回调，登陆回调，支付失败/成功回调，退出回调
    private void setCallBackListener(final Activity activity) {
        callbackListenerCount++;
        // Replaces any earlier SGSDK listener with one that turns numeric results into calls on
        // the static game callback; codes 2 and 5 are ignored and unknown codes are only logged.
        SGSDK.getInstance().setSDKListener(new SGSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                Log.e("zentavo", "code" + code);
                switch (code) {
                    case 2:
                        break;
                    case 1:
                        // Code 1 comes both from the verification init callback and from the
                        // built-in branch of "flagLogin", so the game may get onInitResult(0) more
                        // than once.
                        mSDKCallBack.onInitResult(0);
                        break;
                    case 7:
                        mSDKCallBack.onLoginCancel();
                        break;
                    case 10:
                        // The pay process listener sends code 10 after a successful payment; the
                        // game receives it here as onPayResult(-62).
                        mSDKCallBack.onPayResult(-62);
                        break;
                    case 11:
                        mSDKCallBack.onPayResult(-61);
                        break;
                    case -81:
                        // Marks the user as logged out before the game is told; sdkLogout's SGAPI
                        // callback and onLogout both lead to this code.
                        ImageUtils.setSharePreferences(activity, "isLogout", true);
                        mSDKCallBack.onLogoutResult(code);
                        break;
                    case 33:
                        // Codes 33 and 34 both pass the raw code to onInitUserPluginResult, so the
                        // game tells them apart by value; the built-in branch of "flagLogin" sends
                        // 34.
                        mSDKCallBack.onInitUserPluginResult(code);
                        break;
                    case 34:
                        mSDKCallBack.onInitUserPluginResult(code);
                        break;
                    case 5:
                        break;
                    default:
                        SGLog.i("code :" + code);
                }
            }

            @Override
            public void onInitResult(SGInitResult result) {
            }

            @Override
            public void onLoginResult(String result) {

            }

            @Override
            public void onAuthResult(LoginReturn loginReturn) {
                SGLog.i("loginReturn：：" + loginReturn);
                if (loginReturn != null) {
                    SGLog.i("登陆成功");


                    // The login upload step runs only when the "isUploadLogin" switch is on.
                    if (SGUtils.getInstance().isOpen(activity, "isUploadLogin")) {
                        SGUtils.getInstance().isCelueOpen(activity, 3);
                    }
                    hideProgressDialog();
                    SGLoginDialog.getInstance(activity).hide();
                    // Builds the token for the 1.0-style onLoginResult; Integer.parseInt throws on
                    // a non-numeric uid before the game is called.
                    SGToken token = new SGToken();
                    token.setSuc(true);
                    token.setToken(loginReturn.getToken());
                    SGLog.i("UID:::::" + loginReturn.getUid());
                    token.setUserID(Integer.parseInt(loginReturn.getUid()));
                    token.setUsername(loginReturn.getUname());
                    mSDKCallBack.onLoginResult(token);
                    SGLog.i("兼容1.0");

                    // Paired with the false written in initSDK and onLogout, this marks a platform
                    // login as complete.
                    ImageUtils.setSharePreferences(activity, "SG_COM_PLATFORM_SUCCESS", true);

                    SGUtils.isOnlineTimeCheck(activity, false);
                    // On a pool thread, fetches the logged-in user's pending order list and
                    // uploads each order; any exception, including a null reply, is printed and
                    // the remaining orders are skipped.
                    ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                OrderMes orderMes = new AnalysisService().getPayList(mActivity, SGBaseInfo.gSessionObj.getUid());
                                if (orderMes.getData() == null) {
                                    SGLog.i("需要补单的数据列表为空");
                                } else {
                                    if (orderMes.getData().size() != 0) {
                                        for (int i = 0; i < orderMes.getData().size(); i++) {
                                            OrderMesDetail orderMesDetail = (OrderMesDetail) orderMes.getData().get(i);
                                            SGUtils.getInstance().onUploadPay(mActivity, orderMesDetail);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Removes a banner left from an earlier login so that only one banner is
                    // attached at a time.
                    if (layoutView != null) {
                        if (layoutView.getParent() != null) {
                            ((ViewGroup) layoutView.getParent()).removeView(layoutView);
                            layoutView = null;
                        }
                    }

                    // 显示“欢迎回来”提示条，3秒后收起
                    if (SGOtherChannelApi.getKey() == 1) {
                        // The banner is inflated without a parent so it can be added to the
                        // activity content on top of the game view, with the login name in its
                        // text.
                        layoutView = LayoutInflater.from(mActivity).inflate(SGR.layout.sg_welcome_back, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((TextView) layoutView.findViewById(SGR.id.text_fast_login_account)).setText("欢迎回来，" + loginReturn.getUname());
                        mActivity.addContentView(layoutView, layoutParams);
                        // Starts 500 px above its place so that the animation to y=0 slides it
                        // into view.
                        layoutView.setY(-500);
                        layoutView.animate().y(0)
                                .setDuration(500)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // Cancels a hide timer from a previous banner so that it
                                        // cannot fire message 0 against this one.
                                        if (layoutViewTimer != null) {
                                            layoutViewTimer.cancel();
                                        }
                                        layoutViewTimer = new Timer();
                                        TimerTask timerTask = new TimerTask() {
                                            @Override
                                            public void run() {
                                                // The TimerTask runs on the timer's own thread; it
                                                // moves to the UI thread and posts message 0, and
                                                // layoutViewHandler then slides the banner out.
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        layoutViewHandler.sendEmptyMessage(0);
                                                    }
                                                });
                                            }
                                        };
                                        layoutViewTimer.schedule(timerTask, 3000);
                                    }
                                })
                                .start();
                    }
                } else {
                    SGNoticeDialog.getInstance(activity, "登录失败，请重试!", 5).show();
                }
            }

            @Override
            public void onLogout() {
                // Tells the game about the logout on the UI thread, always with -81, and clears
                // the platform success flag.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SGLog.i("注销登录2");
                        mSDKCallBack.onLogoutResult(-81);
                        ImageUtils.setSharePreferences(activity, "SG_COM_PLATFORM_SUCCESS", false);
                    }
                });
            }

            @Override
            public void onPayResult(SGPayResult result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });


            }
        });
    }


    // 登录请求
    public void sdkLogin(Activity activity, final boolean isFromSG) {
        // Login starts by passing the activity, isFromSG and the 2.0 listener to SGShowGameNotice;
        // the outcome comes back through finishLoginProcess or finishLogoutProcess.
        SGShowGameNotice.getInstance().show(activity, isFromSG, this.listener);
    }

    /**
     * Packs the login fields into a JSON string under the server's key names, such as srcUserID
     * under "uuid" and platFlag under "platflag"; on an exception the object built so far is still
     * returned.
     */
    private String getZentaVoLoginParam(String openID, String sessionId, String srcUserID, String agentId, String siteId, String platFlag) {
        JSONObject params = new JSONObject();
        try {
            params.put("openid", openID);
            params.put("sessionid", sessionId);
            params.put("uuid", srcUserID);
            params.put("agent_id", agentId);
            params.put("site_id", siteId);
            params.put("platflag", platFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    // 支付请求，参数在SGPayParams中
    public void sdkPay(final Activity activity, SGPayParams param) {
        // Stores the payment and starts the reply chain: order id, then "pay" channel flags, then
        // coupon, then the pay dialog, each step continuing in onSGRequestFinished.
        this.params = param;
        getOrderId(activity);
    }


    /**
     * Requests an order id on a pool thread, with the price sent as text; the reply returns as
     * "flagGetOrderId", and the next step reads `params`, so params has to stay unchanged until
     * then.
     */
    private void getOrderId(final Activity activity) {
        mActivity = activity;
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                PayService.getInstance().getThirdOrderId(activity, SGBaseInfo.gSessionObj.getUid(), params.getRoleId(), params.getServerId(), params.getPrice() + "", params.getProductId(), "flagGetOrderId", params.getProductName(), params.getExtension(), SGConnectSDK.this);
            }
        });
    }


    /**
     * Builds the payment description for a third-party channel from the current params and
     * session; numbers such as level and price are sent as strings by concatenating them with "".
     */
    private String getThirdPayParam(Activity activity) {
        JSONObject ret = new JSONObject();
        try {
            // 支付用的
            ret.put("uuid", Util.getDeviceParams(activity));
            ret.put("userID", SGBaseInfo.gSessionObj.getUid());
            ret.put("roleName", params.getRoleName());
            ret.put("roleLevel", "" + params.getRoleLevel());
            ret.put("serverID", params.getServerId());
            ret.put("money", "" + params.getPrice());
            ret.put("ext", "" + params.getExtension());
            ret.put("openkey", "" + ImageUtils.getStringKeyForValue(activity, "YSDK_OPENKEY"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    private void hideProgressDialog() {
        // Does nothing when no shared dialog exists, so every reply path can call it, even more
        // than once per payment.
        if (CustProgressDialog.getInstance() == null) {
            return;
        }
        CustProgressDialog.getInstance().dismiss();
        CustProgressDialog.cleanInstance();
    }

    private void doPay(final Context context) {
        SGLog.i("DOPAY");
        // The loading dialog stays up through the "pay" and coupon replies, and each exit path of
        // those branches hides it.
        mProgressdialog = CustProgressDialog.getInstance(context, SGR.style.sg_LoginDialog, "加载中...");
        mProgressdialog.show();
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply comes back as flag "pay"; an exception here is printed, so no
                    // reply arrives and nothing hides the dialog.
                    PayService.getInstance().getChargePlatformFlag(context, "pay", SGConnectSDK.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String paid_amount = "";
    private String discount = "";

    /**
     * Given to SGPayDialog: only code 0 is passed on, as SGSDK result 10, which reaches the game
     * as onPayResult(-62); all other codes are dropped here.
     */
    private ZentaVoCallBackListener.OnPayProcessListener mZentaVoCallBackOnPayProcessListener = new ZentaVoCallBackListener.OnPayProcessListener() {

        @Override
        public void finishPayProcess(int code) {
            switch (code) {
                case 0:
                    SGSDK.getInstance().onResult(10, "pay success");
                    break;
                case -1:
                    break;
                default:
                    break;

            }
        }
    };

    public void getPushCoupon() {
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The reply returns as "flagGetPushCoupon" and is shown only when the float view
                // next appears.
                SGVoucherControl.getInstance().getPushCoupon(mActivity, "flagGetPushCoupon", SGConnectSDK.this);
            }
        });
    }


    /**
     * The most recent report given to submitExtendData, stored even when the report is held back.
     */
    public SGUserExtraData lastEnterGameInfo;
    /**
     * Set by an enter-game report (type 3) and used by the next "flagRoleReport" reply, which then
     * fetches the lottery config once and clears it.
     */
    private boolean enterGame = false;

    public SGUserExtraData getLastEnterGameInfo() {
        return lastEnterGameInfo;
    }

    // 提交用户信息，死活别忽略
    public void submitExtendData(final Activity activity, final SGUserExtraData extraData) {
        lastEnterGameInfo = extraData;

        // 进游戏,预防角色名乱序,导致创建角色延后
        if (extraData.getDataType() == 3 && TextUtils.isEmpty(extraData.getRoleName())) {
            // A held-back type 3 report is not sent; this flag makes the next type 2 report be
            // remembered so the enter-game report can be replayed after it.
            isErrorSortEnterGame = true;
            return;
        }

        // 判断乱序
        if (isErrorSortEnterGame && extraData.getDataType() == 2) {
            // Remembers the type 2 data object itself; the role report reply later changes its
            // type to 3 and submits it again as the enter-game report.
            isErrorSortCreateRole = true;
            oldEnterGameInfo = extraData;
        }

        if (layoutView != null) {
            // Hides the welcome banner on any report that gets past the check above, so it does
            // not cover the game.
            layoutView.setVisibility(View.GONE);
        }

        if (extraData.getDataType() == 3) {
            // Lets the next custom activity reply set up its auto popup; that reply clears this
            // preference so the setup happens once per enter-game report.
            ImageUtils.setSharePreferences(mActivity, "customActFirstEnterGameSp", true);
            enterGame = true;
            if (SGBaseInfo.gSessionObj != null) {
                SGBaseInfo.gSessionObj.setEnterGame(true);
            }
            SGLog.i("进入游戏成功");

            //调用一下公告
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // The notice reply returns as "getNotice" and is turned into one queued popup
                    // per URL.
                    SystemService.getInstance().getNotice(mActivity, "getNotice", SGConnectSDK.this);
                }
            });
        }

        // 进入游戏等上报时，请求推送代金券
        if (extraData.getDataType() == 3 || extraData.getDataType() == 4) {
            SGLog.i(String.format("代金券是否需要推送[data_type=%s]", extraData.getDataType()));
            getPushCoupon();
        }

        // "0" is THIRDPLATFORM, so the third-party plugin gets the data as well as the server.
        if (mLoginPlatformFlag.equals("0")) {
            ZentaVoUser.getInstance().submitExtraData(extraData);
        }

        StringBuffer sb = new StringBuffer();
        sb.append("数据上报日志: \n");
        sb.append(extraData.toString() + "\n");

        // 上报之前先处理是否为0
        String mSiteid = CommonFunctionUtils.getSiteId(activity);
        String mAgentId = CommonFunctionUtils.getAgentId(activity);

        // Null, empty and "0" all become "0"; these normalised ids appear only in the log text
        // below.
        if (mSiteid == null || "0".equals(mSiteid) || "".equals(mSiteid)) {
            mSiteid = "0";
        }

        if (mAgentId == null || "0".equals(mAgentId) || "".equals(mAgentId)) {
            mAgentId = "0";
        }
        sb.append("siteId:" + mSiteid + "\n");
        sb.append("agentId:" + mAgentId + "\n");
        SGLog.i(sb.toString());
        // Each report is uploaded on a pool thread; onSGRequestFinished handles the reply, and its
        // "flagRoleReport" branch runs the QA, custom activity, lottery and replay steps.
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SystemService.getInstance().upDataToServer(activity, extraData.getDataType(), extraData.getServerID(), extraData.getServerName(), extraData.getRoleID(), extraData.getRoleName(), extraData.getRoleLevel(), extraData.getMoneyNum(), extraData.getPower(), extraData.getVip(), extraData.getExtension(), SGConnectSDK.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Activity getMainActivity() {
        return mActivity;
    }

    public void sdkExit(final Activity activity) {
        SGLog.i("exit");
        // The plugin's own exit is used only on the third-party platform and only when the plugin
        // reports "exit" support; otherwise SGExitDialog is shown.
        if (isSupportExit()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ZentaVoUser.getInstance().exit();
                }
            });
        } else {
            new SGExitDialog(activity, new SGExitDialog.SGExitListener() {
                @Override
                public void exitSuccess(int code) {
                    // When the user confirms exit, the float view is removed and the session's
                    // name, uid and token are blanked before the game's onExit runs.
                    SGNewFloatView.getInstance().onDestroyFloatView();
                    if (SGBaseInfo.gSessionObj != null) {
                        SGBaseInfo.gSessionObj.setUname(null);
                        SGBaseInfo.gSessionObj.setUid(null);
                        SGBaseInfo.gSessionObj.setToken(null);
                    }

                    mSDKCallBack.onExit();
                }
            }).show();
        }
    }

    public void sdkLogout(Activity activity) {
        // A null activity falls back to mActivity; the popup queue and the online-time and
        // fast-register flags are cleared before either logout path runs.
        if (activity == null) {
            activity = mActivity;
        }
        SGPopupManager.getInstance().clearAllTask();
        ImageUtils.setSharePreferences(mActivity, "isFcmOnlineTime", "0");
        SGLog.i("logout");
        SGLog.i(mLoginPlatformFlag.equals(THIRDPLATFORM) + "");
        ImageUtils.setSharePreferences(activity, "isFastReg", false);
        if (mLoginPlatformFlag.equals(THIRDPLATFORM)) {
            ZentaVoUser.getInstance().logout();
        } else {
            final Activity finalActivity = activity;
            // On the built-in platform, the SGAPI callback removes the float view and drops the
            // whole session on the UI thread; -81 is sent only when a session existed, so a
            // repeated logout stays silent.
            logOutListener = new ZentaVoCallBackListener.OnCallbackListener() {
                @Override
                public void callback(int code) {
                    finalActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            SGNewFloatView.getInstance().onDestroyFloatView();
                            if (SGBaseInfo.gSessionObj != null) {
                                SGBaseInfo.gSessionObj = null;
                                SGLog.i("logout game inner");
                                SGSDK.getInstance().onResult(-81, "logout success");
                            }
                        }
                    });
                }
            };

            SGAPI.getInstance().logout(activity, logOutListener);
        }
    }

    public ZentaVoCallBackListener.OnCallbackListener getLogOutListener() {
        return logOutListener;
    }

    public void setLogOutListener(ZentaVoCallBackListener.OnCallbackListener logOutListener) {
        this.logOutListener = logOutListener;
    }

    private boolean isSupportExit() {
        boolean isSupport = false;
        if (mLoginPlatformFlag.equals(THIRDPLATFORM)) {
            // The plugin is asked about exit support only on the third-party platform; on the
            // built-in platform the result is always false.
            isSupport = ZentaVoUser.getInstance().isSupport("exit");
        }
        return isSupport;
    }


    public SGSDKCallBack getCallBackListener() {
        // Returns the static callback set in initSDK, or null before initSDK has run.
        if (SGConnectSDK.mSDKCallBack != null)
            return SGConnectSDK.mSDKCallBack;

        return null;
    }

    public void onCreate(Bundle savedInstanceState) {
        // All lifecycle methods below pass the call one-to-one to SGSDK, so the game's activity
        // should call each one from its matching lifecycle method.
        SGSDK.getInstance().onCreate(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    public void onStart() {
        SGSDK.getInstance().onStart();
    }

    public void onPause() {
        SGSDK.getInstance().onPause();
    }

    public void onResume() {
        SGSDK.getInstance().onResume();
    }

    public void onNewIntent(Intent intent) {
        SGSDK.getInstance().onNewIntent(intent);
    }


    public void onStop() {
        SGSDK.getInstance().onStop();
    }

    public void onDestroy() {
        SGSDK.getInstance().onDestroy();
    }

    public void onRestart() {
        SGSDK.getInstance().onRestart();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SGSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        SGSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onSGRequestFinished(String flag, final Object result) {

        SGLog.i("---flag---" + flag);
        // A role report reply triggers the QA and custom activity requests on a pool thread, plus
        // the lottery config if the report was an enter-game report.
        if (flag.equals("flagRoleReport")) {
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    SystemService.getInstance().getQA(mActivity, "flagGetQA", SGConnectSDK.this);

                    CustomActService.getInstance().getCustomAct(mActivity, "flagGetCustomAct", SGConnectSDK.this);

                    if (enterGame) {
                        getUserLotteryConf();
                        enterGame = false;
                    }

                    // 处理顺序乱序
                    if (isErrorSortCreateRole) {
                        oldEnterGameInfo.setDataType(3);
                        submitExtendData(mActivity, oldEnterGameInfo);

                        isErrorSortEnterGame = false;
                        isErrorSortCreateRole = false;
                        oldEnterGameInfo = null;
                    }
                }
            });
            // 请求公告窗口
        } else if (flag.equals("getNotice")){
            try {
                // The notice is used only when code is 0 and status is 1; any other status logs
                // that there is no notice.
                JSONObject noticeObject = new JSONObject(result.toString());
                int code = noticeObject.getInt("code");
                if (code == 0) {
                    JSONObject data = noticeObject.getJSONObject("data");
                    if (data.getInt("status") == 1) {
                        try {
                            String array = data.getString("url_arr");
                            if (TextUtils.isEmpty(array)) {
                                return;
                            }
                            // url_arr is handled as text: the outer brackets are cut off, the rest
                            // is split on commas and the first and last characters of each item
                            // are removed; for example ["u1","u2"] gives u1 and u2.
                            array = array.substring(1, array.length() - 1);
                            if (TextUtils.isEmpty(array)) {
                                return;
                            }
                            SGLog.i("公告：" + array);
                            String[] arrays = array.split(",");
                            for (final String url : arrays) {
                                SGLog.i("我是公告：" + url.substring(1, url.length() - 1));
                                // Each URL becomes its own popup task delayed 1000 ms; the
                                // dialog's dismiss calls done(), which ends that task so the
                                // manager can move on.
                                SGPopupManager.getInstance().addTask(new SGPopupManager.RunnableTask(1000) {
                                    @Override
                                    protected void doTask() {
                                        super.doTask();
                                        SGVoucherDialog dialog = new SGVoucherDialog(mActivity, url.substring(1, url.length() - 1));
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                done();
                                            }
                                        });
                                        dialog.show();
                                    }
                                }).execute();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        SGLog.i("无公告");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("flagGetPushCoupon".equals(flag)) {
            // Waits until the float view next shows; "[]" or empty data means no coupon, otherwise
            // the data's url is queued as a popup that ends its task when the voucher view closes.
            SGNewFloatView.getInstance().onceFloatViewShowListener(new SGNewFloatView.FloatViewShowListener() {
                @Override
                public void onShow() {
                    if (!TextUtils.isEmpty(result.toString())) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            String couponData = jsonObject.getString("data");

                            if (!TextUtils.isEmpty(couponData) && !couponData.equals("[]")) {
                                JSONObject couponObj = new JSONObject(couponData);
                                final String couponUrl = couponObj.getString("url");
                                SGPopupManager.getInstance().addTask(new SGPopupManager.RunnableTask(1000) {
                                    @Override
                                    protected void doTask() {
                                        super.doTask();
                                        SGNewFloatView.getInstance().showVoucher(couponUrl, new Runnable() {
                                            @Override
                                            public void run() {
                                                done();
                                            }
                                        });
                                    }
                                }).execute();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (flag.equals("flagLogin")) {
            // The reply is a plain String here, not JSON; FAILPLATFORM keeps the current platform
            // and only clears isGetLoginType.
            String loginType = (String) result;
            if (!loginType.equals(FAILPLATFORM)) {
                isGetLoginType = true;
                SGLog.i(" result:" + loginType + "研发版:" + SGPLATFORM + ",YSDK版:" + THIRDPLATFORM);
                if (loginType.equals(SGPLATFORM)) {
                    SGLog.i("研发版");
                    // Activation runs on both branches before the platform flag is switched.
                    SGControlCenter.getInstance().active(mActivity);

                    mLoginPlatformFlag = SGPLATFORM;
                    // The built-in platform reports init success and 34 (user plugin not
                    // initialised) at once; the third-party branch instead initialises the plugin
                    // through SGSDK.init.
                    SGSDK.getInstance().onResult(1, "init success");
                    SGSDK.getInstance().onResult(34, "not init userPlugin");
                } else {
                    SGLog.i("YSDK版");
                    SGControlCenter.getInstance().active(mActivity);

                    mLoginPlatformFlag = THIRDPLATFORM;
                    // 第三方初始化
                    SGSDK.getInstance().init(mActivity);
                }
                if (isLoginAfter) {
                    sdkLogin(mActivity, true);
                    isLoginAfter = false;
                }
            } else {
                isGetLoginType = false;
            }
        } else if (flag.equals("flagGetOrderId")) {
            try {
                // The loading dialog is hidden as soon as the reply parses, before the code is
                // checked.
                JSONObject obj = new JSONObject(result.toString());
                hideProgressDialog();
                int code = obj.getInt("code");
                // Code 0 saves the order id on params and in preferences and goes on to doPay on
                // the UI thread; -1 shows SGFcmDialog; other negative codes do nothing; positive
                // codes show msg when it is not empty.
                if (code == 0) {
                    String data = obj.optString("data");
                    JSONObject obj_data = obj.getJSONObject("data");
                    orderid = obj_data.optString("orderid");
                    SGLog.i("get order id: " + orderid);
                    params.setOrderID(orderid);
                    ImageUtils.setSharePreferences(mActivity, "zentavo_orderid", orderid);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doPay(mActivity);
                        }
                    });
                } else if (code < 0) {
                    if (code == -1) {
                        SGFcmDialog.getInstance(mActivity, null).show();
                    }
                } else {
                    String msg = obj.getString("msg");
                    if (TextUtils.isEmpty(msg)) {
                        return;
                    }
                    ToastUtils.toastShow(mActivity, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (flag.equals("pay")) {
            try {

                // Parses the reply directly as a String, so a non-String result throws
                // ClassCastException, which the catch below prints.
                JSONObject obj = new JSONObject((String) result);
                SGLog.i("pay start...");
                SGLog.i("result" + (String) result);
                SGLog.i("params" + this.params.toString());
                int code = obj.getInt("code");
                if (code == 0) {
                    // The price limit is checked only once the server accepts the request; for
                    // example a price of 20001 is rejected and 20000 goes on.
                    if (params.getPrice() > mMaxPrice) {
                        hideProgressDialog();
                        ToastUtils.toastShow(mActivity, "充值金额过大，请重新选择");
                        return;
                    }
                    JSONObject obj_data = obj.optJSONObject("data");
                    // For each channel key present: with "open", its value sets the hide flag and
                    // the icon, title and, where read, bubble image are copied; without "open" the
                    // flag is 0; if the key is missing, params is left unchanged.
                    if (obj_data.has("alipay")) {
                        JSONObject alipay_obj = obj_data.getJSONObject("alipay");
                        if (alipay_obj.has("open")) {
                            params.setHideAlipay(alipay_obj.getInt("open"));
                            params.setAlipayIconUrl(alipay_obj.getString("icon_url"));
                            params.setAlipayHotText(alipay_obj.getString("title"));
                        } else {
                            params.setHideAlipay(0);
                        }

                    }

                    if (obj_data.has("wechatpay")) {
                        JSONObject wech_obj = obj_data.getJSONObject("wechatpay");
                        if (wech_obj.has("open")) {
                            params.setHideWx(wech_obj.getInt("open"));
                            params.setWechatPayIconUrl(wech_obj.getString("icon_url"));
                            params.setWechatPayHotText(wech_obj.getString("title"));
                        } else {
                            params.setHideWx(0);
                        }

                    }

                    if (obj_data.has("ysfpay")) {
                        JSONObject upPay = obj_data.getJSONObject("ysfpay");
                        if (upPay.has("open")) {
                            params.setHideUPPay(upPay.getInt("open"));
                            params.setYSFIconUrl(upPay.getString("icon_url"));
                            params.setYSFPayHotText(upPay.getString("title"));
                            params.setYsfPayHotBgUrl(upPay.getString("bubble_url"));
                        } else {
                            params.setHideUPPay(0);
                        }
                    }

                    if (obj_data.has("lakalapay")) {
                        JSONObject lakalapay = obj_data.getJSONObject("lakalapay");
                        if (lakalapay.has("open")) {
                            params.setHideLakalaPay(lakalapay.getInt("open"));
                            params.setLakalaIconUrl(lakalapay.getString("icon_url"));
                            params.setLakalaHotText(lakalapay.getString("title"));
                            params.setLakaPayHotBgUrl(lakalapay.getString("bubble_url"));
                        } else {
                            params.setHideLakalaPay(0);
                        }
                    }

                    // 获得支付方式，获得代金券信息
                    ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            SGVoucherControl.getInstance().getCouponPay(mActivity, "flagGetCouponPay", params.getPrice()+"", SGConnectSDK.this);
                        }
                    });

                    // Stores the price that passed the checks above for use outside this chain.
                    ImageUtils.setSharePreferences(mActivity, "zentavo_pay_price", params.getPrice());
                } else {
                    hideProgressDialog();
                    // A failed reply hides the loading dialog and shows msg only when it is
                    // present and not JSON null.
                    if (!obj.isNull("msg")) {
                        ToastUtils.toastShow(mActivity, obj.optString("msg"));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (flag.equals("flagGetCouponPay")) {
            // An empty reply does nothing; a non-empty one always opens the pay dialog, even if
            // parsing fails or code is not 0, so a coupon is offered only when the fields were
            // set.
            if (!TextUtils.isEmpty(result.toString())) {
                try {
                    JSONObject data = new JSONObject(result.toString());
                    SGLog.i("获得可使用代金券：" + result.toString());
                    if (data.getInt("code") == 0) {
                        String nowData = data.getString("data");
                        // Empty coupon data hides the loading dialog and returns before the pay
                        // dialog is opened.
                        if (TextUtils.isEmpty(nowData)) {
                            hideProgressDialog();
                            return;
                        }
                        JSONObject couponObj = new JSONObject(nowData);
                        String status = couponObj.getString("status");
                        params.setStatus(status);
                        // Status "2" fills in the coupon id, title and real amount to pay; any
                        // status other than "0" also sets the user coupon URL.
                        if (status.equals("2")) {
                            String couponId = couponObj.getString("coupon_id");
                            String couponTitle = couponObj.getString("coupon_title");
                            String realPay = couponObj.getString("reality_pay");
                            params.setCouponId(couponId);
                            params.setRealPay(realPay);
                            params.setCouponTitle(couponTitle);
                        }
                        if (!status.equals("0")) {
                            String couponUrl = couponObj.getString("userCouponUrl");
                            params.setCouponUrl(couponUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 支付面板，优惠券可不使用但需主动传参
                SGPayDialog.getInstance(mActivity, mZentaVoCallBackOnPayProcessListener, params).show();
                // Asks for the minor recharge notice after the pay dialog is opened; its reply
                // comes back as "flagMinorNotice".
                ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PayService.getInstance().getMinorNotice(mActivity, "flagMinorNotice", SGConnectSDK.this);
                        } catch (Exception e) {
                            SGLog.e("error, Failed to get minor notice of recharge. :::1");
                            e.printStackTrace();
                        }
                    }
                });
                SGChannelAPI.GETORDER_STATU = 4;
                hideProgressDialog();
            }

        } else if (flag.equals("flagMinorNotice")) {
            if (!TextUtils.isEmpty(result.toString())) {
                try {
                    JSONObject jo = new JSONObject(result.toString());
                    if (jo.optInt("code") == 0) {
                        JSONObject data = jo.optJSONObject("data");
                        int show = data.optInt("show");
                        String notice = data.optString("notice");
                        // The notice dialog opens only for a non-empty notice, with `show` passed
                        // through as given.
                        if (!TextUtils.isEmpty(notice)) {
                            SGMinorNoticeDialog.getInstance(mActivity, show, notice).show();
                        }
                    } else {
                        SGLog.e("error, Failed to get minor notice of recharge. :::2");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        } else if (flag.equals("flagGetQA")) {

            try {
                // Resets the red point and QA URL first, so a failed or non-zero reply leaves both
                // cleared.
                ImageUtils.setSharePreferences(mActivity, "spQaRedPoint", 0);
                ImageUtils.setSharePreferences(mActivity, "qaUrl", "");
                JSONObject data = new JSONObject(result.toString());
                if (data.getInt("code") == 0) {
                    JSONObject nowData = data.getJSONObject("data");
                    String url = nowData.getString("question_view_new");

                    // Both values default to "0" when the field is missing or JSON null, so the ad
                    // pops up only when is_mandatory_popup is exactly "1".
                    String isMandatoryPopup = "0";
                    if (!nowData.isNull("is_mandatory_popup")) {
                        isMandatoryPopup = nowData.getString("is_mandatory_popup");
                    }
                    String isMandatoryPopupImg = "0";
                    if (!nowData.isNull("mandatory_popup_img")) {
                        isMandatoryPopupImg = nowData.getString("mandatory_popup_img");
                    }

                    if (isMandatoryPopup.equals("1")) {
                        popupQuestionAd(mActivity, isMandatoryPopupImg);
                    }

                    ImageUtils.setSharePreferences(mActivity, "qaUrl", url);

                    if (nowData.isNull("is_answer")) {
                        ImageUtils.setSharePreferences(mActivity, "spQaRedPoint", 0);
                    } else {
                        // The red point turns on only for an unanswered questionnaire that has a
                        // URL; a missing is_answer counts as no red point.
                        if (nowData.getInt("is_answer") == 0 && !url.equals("")) {
                            ImageUtils.setSharePreferences(mActivity, "spQaRedPoint", 1);
                        } else {
                            ImageUtils.setSharePreferences(mActivity, "spQaRedPoint", 0);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (flag.equals("flagGetCustomAct")) {
            // Clears the custom activity preferences; it runs before parsing and again on a
            // non-zero code or parse error, so stale values never survive a failed reply.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ImageUtils.setSharePreferences(mActivity, "spCustomActOpen", 0);
                    ImageUtils.setSharePreferences(mActivity, "sgSPCustomActUrl", "");
                    ImageUtils.setSharePreferences(mActivity, "spCustomActRedPoint", 0);
                    ImageUtils.setSharePreferences(mActivity, "spCustomActId", "");
                }
            };
            runnable.run();
            try {
                JSONObject data = new JSONObject(result.toString());
                if (data.getInt("code") == 0) {
                    JSONObject nowData = data.getJSONObject("data");
                    int isOpen = nowData.getInt("is_open");
                    ImageUtils.setSharePreferences(mActivity, "spCustomActOpen", isOpen);
                    ImageUtils.setSharePreferences(mActivity, "sgSPCustomActUrl", nowData.getString("webViewUrl"));
                    // The red point mirrors is_open, so an open activity always starts with its
                    // red point shown.
                    ImageUtils.setSharePreferences(mActivity, "spCustomActRedPoint", isOpen);
                    if (!nowData.isNull("activity_id")) {
                        ImageUtils.setSharePreferences(mActivity, "spCustomActId", nowData.getString("activity_id"));
                    } else {
                        ImageUtils.setSharePreferences(mActivity, "spCustomActId", "");
                    }

                    // Auto popup is set up only for the first reply after an enter-game report,
                    // and only when is_popup is 1, popup_time exists and the session has entered
                    // the game.
                    if (ImageUtils.getStringKeyForBoolValue(mActivity, "customActFirstEnterGameSp")) {
                        SGLog.i("call auto popup dialog handler code...");
                        ImageUtils.setSharePreferences(mActivity, "customActFirstEnterGameSp", false);

                        if (nowData.has("is_popup")) {
                            this.is_popup = nowData.getInt("is_popup") == 1;
                            if (this.is_popup && nowData.has("popup_time")) {
                                final long popup_time = nowData.getInt("popup_time");
                                final String popupUrl = nowData.getString("webViewUrl");
                                if (SGBaseInfo.gSessionObj != null && SGBaseInfo.gSessionObj.isEnterGame()) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            startAutoPopupCustomActDialog(popup_time, popupUrl);
                                        }
                                    });
                                }
                            }
                        } else {
                            // A reply without is_popup turns auto popups off, so a running timer
                            // will cancel itself on its next UI check.
                            this.is_popup = false;
                        }
                    }
                } else {
                    runnable.run();
                }
            } catch (JSONException e) {
                runnable.run();
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动自定义活动弹窗定时任务
     *
     * @param delayTime 弹窗间隔（分钟）
     * @param url       触发本次弹窗的活动应答中的地址
     */
    private void startAutoPopupCustomActDialog(long delayTime, String url) {

        if (this.customActDialog != null) {
            if (this.customActDialog.isShowing()) {
                this.customActDialog.hide();
                this.customActDialog.dismiss();
            }
        }

        if (autoTimer != null) {
            autoTimer.cancel();
        }

        if (delayTime > 0) {
            this.customActDialog = SGUnionWebViewDialog.getInstance(mActivity, url, true);
            this.autoTimer = new Timer();
            this.autoTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Logging out cancels the timer on its next run, which needs a new custom
                    // activity reply to start again.
                    if (!SGControlCenter.getInstance().isLogin(mActivity)) {
                        this.cancel();
                        return;
                    }
                    // The dialog is shown only when not already open, so a slow user never gets a
                    // second copy stacked on top.
                    if (customActDialog != null && !customActDialog.isShowing()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (SGBaseInfo.gSessionObj != null) {
                                    if (!SGBaseInfo.gSessionObj.isEnterGame()) {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                                if (!is_popup) {
                                    // `cancel()` here is the enclosing TimerTask's, because
                                    // Runnable has no cancel; it stops all further checks once
                                    // is_popup turns false.
                                    cancel();
                                    return;
                                }
                                customActDialog.show();
                            }
                        });
                    }
                }
            }, delayTime * 60 * 1000, delayTime * 60 * 1000);
        }
    }

    /**
     * 弹出问询广告
     *
     * @param activity
     * @param mandatoryPopupImg
     */
    private void popupQuestionAd(Activity activity, final String mandatoryPopupImg) {
        // Queues the question ad as a popup task on the UI thread; the task ends when the ad
        // closes, or, if the user confirmed, only when the QA web view opened from it closes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SGPopupManager.getInstance().addTask(new SGPopupManager.RunnableTask(1000) {
                    // Belongs to this one task; it is set on confirm so the ad's dismiss does not
                    // call done() while the QA web view is still open, and done() runs exactly
                    // once.
                    private boolean isEnterQuestionDialog = false;
                    @Override
                    protected void doTask() {
                        super.doTask();
                        final SGQaAdPopupDialog dialog = SGQaAdPopupDialog.getInstance(activity, mandatoryPopupImg);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!isEnterQuestionDialog) {
                                    done();
                                }
                            }
                        });
                        dialog.setOnConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SGNewFloatView.getInstance().enterQuestionDialog();
                                isEnterQuestionDialog = true;
                                // Opens the URL saved from the same QA reply; its dismiss ends the
                                // popup task.
                                SGUnionWebViewDialog qaDialog = SGUnionWebViewDialog.getInstance(mActivity,
                                        ImageUtils.getStringKeyForValue(mActivity, "qaUrl"), false);
                                qaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        done();
                                    }
                                });
                                qaDialog.show();
                            }
                        }).show();
                    }
                }).execute();
            }
        });
    }


    public boolean isErrorSortEnterGame = false; // 如果进入游戏数据上报乱序，先缓存此操作，等创建角色成功后，返回此操作并重新上报
    public boolean isErrorSortCreateRole = false; // 乱序缓存先进游戏等角色名创建成功后，再上报进游戏数据，重置参数
    public SGUserExtraData oldEnterGameInfo; // 缓存旧上报进游戏数据

    public void getUserLotteryConf() {
        // Called once after a role report that followed an enter-game report; the work is done by
        // SGControlCenter with the current activity.
        SGControlCenter.getInstance().getUserLotteryConf(mActivity);
    }
}
