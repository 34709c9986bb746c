package com.zentavo.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavo.game.sdk.SGSDK;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.mobile.base.CommonFunctionUtils;
import com.zentavo.mobile.base.PhoneBaseInfoHelper;
import com.zentavo.mobile.base.SGAppInfo;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGLoginDialog;
import com.zentavo.mobile.dialog.SGUnionWebViewDialog;
import com.zentavo.mobile.dialog.SGUpdateDialog;
import com.zentavo.mobile.dialog.SGVoucherDialog;
import com.zentavo.mobile.dialog.hongbao.SGHongbao2Dialog;
import com.zentavo.mobile.floatView.SGNewFloatView;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.Constants;
import com.zentavo.mobile.utils.DexManager;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.SGChannels;
import com.zentavo.mobile.utils.SGQiYuSdkUtil;
import com.zentavo.mobile.utils.SGUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.Util;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.context.ApplicationContext;
import com.zentavo.sdk.net.service.BaseService;
import com.zentavo.sdk.net.service.CustomActService;
import com.zentavo.sdk.net.service.SystemService;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制中心类
 * <pre>
 *     func : 初始化，激活，获取配置，登录登出，快速登录，弹窗等逻辑
 * </pre>
 */
public class SGControlCenter implements SGRequestCallback {

    private static SGControlCenter instance;

    private SGControlCenter() {
    }

    private boolean isContinue = true;

    private SystemService mSystemService = new SystemService();

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    public static SGControlCenter getInstance() {
        if (instance == null) {
            instance = new SGControlCenter();
        }
        return instance;
    }



    public boolean isRestartSwitchAccount() {
        return SGBaseInfo.gIsRestartWhenSwitchAccount;
    }

    public void setRestartSwitchAccount(boolean isRestartWhenSwitchAccount) {
        SGBaseInfo.gIsRestartWhenSwitchAccount = isRestartWhenSwitchAccount;
    }

    public boolean isLogin(Context ctx) {
        return SGBaseInfo.gSessionObj != null
                && !SGBaseInfo.gSessionObj.getUid().equals("0");
    }

    /**
     * 获取用户名称--Sp中取出来的
     */
    public String getAccount(Context ctx) {
        return ImageUtils.getStringKeyForValue(ctx, "zentavo_account");
    }

    /**
     * 获取角色名称
     *
     * @param ctx 传递context
     * @return 返回角色名称
     */
    public String getGameRoleName(Context ctx) {
        return ImageUtils.getStringKeyForValue(ctx, "game_role");
    }

    public void setOnExitPlatform(ZentaVoCallBackListener.OnExitPlatformListener mExitPlatformListener) {
        if (mExitPlatformListener != null) {
            ZentaVoCallBackListener.mExitPlatformListener = mExitPlatformListener;
        }
    }


    /**
     * 初始化代码
     * 1.存储必要参数
     * 2.按开关上传信息
     */

    public int inital(SGAppInfo gSerInfo, boolean isUpload) {

        //判断参数信息是不是为空
        if (gSerInfo == null || gSerInfo.getCtx() == null || gSerInfo.getAppId() == null || gSerInfo.getAppKey() == null) {
            return -5;
        }

        //appid未设置时才使用传入的值
        if (TextUtils.isEmpty(SGBaseInfo.gAppId)) {
            SGBaseInfo.gAppId = gSerInfo.getAppId();
        }

        SGLog.i("设置游戏必要参数");
        SGBaseInfo.gAppKey = gSerInfo.getAppKey();
        SGBaseInfo.gContext = gSerInfo.getCtx();

        SGBaseInfo.gChannelId = gSerInfo.getChannelId();

        //线程池中提交一个空任务
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
            }
        });

        //上传开关为true，且isUpload为true时才上传
        if (ImageUtils.getStringKeyForBoolValue(gSerInfo.getCtx(), "zentavo_is_upload") && isUpload) {
            SGLoginControl.getInstance().uploadInfo(gSerInfo.getCtx());
        }

        return 0;
    }

    //设置游戏横竖屏
    public void setScreenOrientation(int gScreenOrientation) {
        SGBaseInfo.screenOrientation = gScreenOrientation;
    }

    private Context mContext;

    //激活
    public void active(final Context context) {
        if (mContext == null) {
            mContext = context;
        }

        //判断网络是否连接
        boolean isNetWorking = Util.isNetworkConnected(context);

        if (isNetWorking) {
            final String byteDanceChannel = ImageUtils.getStringKeyForValue
                    (context, "toutiaoChannel");


            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (TextUtils.isEmpty(byteDanceChannel)) {
                            SystemService.getInstance().active(context, context.getPackageName(),
                                    Build.BRAND + "-" + Build.MODEL, "flagActive",
                                    Constants.toutiaoChannel, SGControlCenter.this);
                        } else {
                            SystemService.getInstance().active(context, context.getPackageName(),
                                    Build.BRAND + "-" + Build.MODEL, "flagActive",
                                    byteDanceChannel, SGControlCenter.this);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //获取服务器配置数据
    public void getSetting(final Context context) {

        if (mContext == null) {
            mContext = context;
        }

        //判断网络是否连接
        boolean isNetWorking = Util.isNetworkConnected(context);

        if (isNetWorking) {
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SystemService.getInstance().getSetting(context, "flagGetSetting", new SGRequestCallback() {
                            @Override
                            public void onSGRequestFinished(String flag, Object response) {
                                SGControlCenter.this.onSGRequestFinished(flag, response);
                                SGQiYuSdkUtil.init(context.getApplicationContext());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 获取配置且必须保证openSDK接口走完
     *
     * @param context     上下文
     * @param next        调用此接口成功后执行
     * @param errCallBack 回调错误信息
     */
    public void getSetting(final Context context, Runnable next, SystemService.ErrorRunnable errCallBack) {
        //先请求openSDK，再请求获取配置
        if (this.mContext == null) {
            this.mContext = context;
        }
        final String byteDanceChannel = ImageUtils.getStringKeyForValue
                (context, "toutiaoChannel");

        //openSDK完成后才请求配置
        final SGRequestCallback sgRequestCallback = new SGRequestCallback() {
            @Override
            public void onSGRequestFinished(String flag, Object result) {
                activeOrOpenSDKCallback(result, true);

                ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SystemService.getInstance().getSetting(context, "flagGetSetting", new SGRequestCallback() {
                                @Override
                                public void onSGRequestFinished(String flag, Object result) {
                                    SGControlCenter.this.onSGRequestFinished(flag, result);
                                    next.run();
                                }
                            }, errCallBack);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        //判断网络是否连接
        boolean isNetWorking = Util.isNetworkConnected(context);
        if (isNetWorking) {
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (!ImageUtils.getStringKeyForBoolValue(context, "firstGetOpenSDKAPI")) {
                        try {
                            ImageUtils.setSharePreferences(context, "firstGetOpenSDKAPI", true);
                            if (TextUtils.isEmpty(byteDanceChannel)) {
                                SystemService.getInstance().openSdk(context, context.getPackageName(),
                                        Build.MODEL, "flagOpenSdk", Constants.toutiaoChannel,
                                        sgRequestCallback, errCallBack);
                            } else {
                                SystemService.getInstance().openSdk(context, context.getPackageName(),
                                        Build.MODEL, "flagOpenSdk", byteDanceChannel, sgRequestCallback, errCallBack);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        sgRequestCallback.onSGRequestFinished("flagOpenSdk", null);
                    }
                }
            });
        } else {
            errCallBack.run("网络无法连接");
        }
    }


    //获取用户代金券配置
    public void getUserLotteryConf(final Context context) {

        if (mContext == null) {
            mContext = context;
        }

        //判断网络是否连接
        boolean isNetWorking = Util.isNetworkConnected(context);

        if (isNetWorking) {
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SystemService.getInstance().getUserLotteryConf(context,
                                ImageUtils.getStringKeyForValue(context, KEY_SERVERID),
                                ImageUtils.getStringKeyForValue(context, KEY_ROLEID),
                                SGBaseInfo.gSessionObj.getUid(), "flagGetUserLottery", SGControlCenter.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //打开登录页面，开始走登录流程
    public void login(final Activity activity, boolean isBack, boolean showDialog, String hint) {

        SGNewFloatView.getInstance().onDestroyFloatView();
        mContext = activity;


        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SGControlCenter.this.mSystemService == null) {
                        SGControlCenter.this.mSystemService = new SystemService();
                    }

                    ApplicationContext.shareContext().UDID = PhoneBaseInfoHelper.getUDID(activity);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("server_id", "1");
                    map.put("appid", SGBaseInfo.gAppId);
                    map.put("agent_id", CommonFunctionUtils.getAgentId(mContext));
                    map.put("placeid", CommonFunctionUtils.getSiteId(mContext));

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SGLoginDialog
                                    .getInstance(activity, isBack)
                                    .show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    //登出接口
    public void logout(Context context, ZentaVoCallBackListener.OnCallbackListener listener) {

        if (listener != null) {
            SGLog.i("logout listener register!!");

            ZentaVoCallBackListener.mLogoutListener = listener;
        }

        SGLoginControl.getInstance().startLogoutThread(context);
    }

    //账号密码登录接口
    public void doAccountLogin(Context context, final String username, final String password) {
        SGLog.i("do account login");
        SGLoginControl.getInstance().startLoginThread(context, username, password);
    }

    //获取sessionId
    public String getSessionId(Context context) {

        if (!isLogin(context)) {
            return null;
        }

        if (SGBaseInfo.gSessionObj != null)
            return SGBaseInfo.gSessionObj.getToken();

        return null;
    }


    //获取用户id
    public String getUserID() {
        return SGBaseInfo.gSessionObj != null ? SGBaseInfo.gSessionObj.getUid() : null;
    }





    //注册成功的回调接口
    public void setRegisterListener(ZentaVoCallBackListener.OnCallbackListener listeners) {

        if (listeners != null) {
            ZentaVoCallBackListener.mRegisterListener = listeners;
        }
    }

    public void registerSuccess(Context context, String username, String password) {
        SGLog.i("call registerSuccess");
        doAccountLogin(context, username, password);
    }


    @Override
    public void onSGRequestFinished(String flag, Object result) {

        switch (flag) {
            //登录标记
            case "flagLoginResult":
                quickOrHistoryLoginResult(result);
                break;

            //激活标记
            case "flagActive":
                activeOrOpenSDKCallback(result, false);
                break;

            //配置标记
            case "flagGetSetting":
                ServerConfigCallback(result);
                break;

            //获取用户代金券配置标记
            case "flagGetUserLottery":
                UserLotteryCallback(result);
                break;

            //热更新标记
            case "flagHotUpdate":
                hotUpdateCallback(result);
                break;

            //获取是否开启游戏活动标记
            case "flagGetAmassPaySet":
                getAmassPaySetCallback(result);
                break;


            //获取更新URL
            case "flagGetUpdateUrl":
                getUpdateUrlCallback(result);
                break;


            //获取防沉迷文案标记
            case "flagGetUnderAgeContent":
                UnderAgeContentCallback(result);
                break;

            default:
                SGLog.i(flag + "  未设置回调");
                break;
        }
    }


    private void getUpdateUrlCallback(Object result) {
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            if (jsonObject.getInt("code") == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                //是否开启更新功能,为1时  才可以弹窗
                boolean isOpen = !data.isNull("is_open") && data.getInt("is_open") == 1;
                //0：可关闭  1：不可关闭
                boolean isCoerceUpadte = !data.isNull("is_coerce_update") && data.getInt("is_coerce_update") != 1;
                //下载地址
                String updateUrl = data.isNull("url")  ? "" : data.getString("url");
                if (isOpen && !TextUtils.isEmpty(updateUrl)) {
                    SGBaseInfo.gUpdateDialogIsOpen = true;
                    showUpdateDialog(SGConnectSDK.getInstance().getMainActivity(), isCoerceUpadte, updateUrl);
                }
            } else {
                SGLog.i("获取更新记录失败:::" + result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUpdateDialog(final Activity context, final boolean isCoerceUpadte, final String updateUrl) {

        SGLog.i(String.format("call function:%s(Context, %s, %s)", "showUpdateDialog",
                isCoerceUpadte, updateUrl));

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                 SGUpdateDialog sgUpdateDialog = new SGUpdateDialog.Builder(context)
                        .setDownloadUrl(updateUrl)
                        .setCancelButtonVisibility(isCoerceUpadte)
                        .build();
                sgUpdateDialog.show();
            }
        });
    }

    private void UnderAgeContentCallback(Object result) {

        //data为逗号分隔、每项带引号的防沉迷文案列表
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            if (jsonObject.getInt("code") == 0) {
                String data = jsonObject.getString("data");
                if (!TextUtils.isEmpty(data)) {
                    data = data.substring(1, data.length() - 1);
                    String[] split = data.split(",");

                    if (split.length >= 6) {
                        Constants.ZENTAVO_FCM_NOTICE_TEXT =                                      split[0].substring(1, split[0].length() - 1);
                        Constants.ZENTAVO_FCM_ONLINE_TIME_TEXT =                                 split[1].substring(1, split[1].length() - 1);
                        Constants.ZENTAVO_FCM_TIMEOUT_TEXT =                                     split[2].substring(1, split[2].length() - 1);
                        Constants.ZENTAVO_FCM_QSN_TEXT =                                         split[3].substring(1, split[3].length() - 1);
                        Constants.ZENTAVO_FCM_QSN_TIME_TEXT =                                    split[4].substring(1, split[4].length() - 1);
                        Constants.ZENTAVO_FCM_NOT_IN_TIME_TEXT =                                 split[5].substring(1, split[5].length() - 1);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void quickOrHistoryLoginResult(Object result) {
        try {
            SGLog.i("登录回调2.0");
            // A failed request gives no result; the account screen is shown as for a refused login.
            if (result == null) {
                ImageUtils.setSharePreferences(mContext, "isLogout", true);
                SGAPI.getInstance().login((Activity) mContext);
                return;
            }
            JSONObject object = new JSONObject(result.toString());

            if (object.getInt("code") != 0) {
                SGLoginControl.getInstance().loginFail(mContext, object);

                ImageUtils.setSharePreferences(mContext, "isLogout", true);
                SGAPI.getInstance().login((Activity) mContext);
            } else {
                SGLoginControl.getInstance().loginSuccess(mContext, object, null, null);

                if (ZentaVoCallBackListener.mOnLoginProcessListener != null) {
                    SGLog.i("登录x回调2.0");
                    ZentaVoCallBackListener.mOnLoginProcessListener.sendEmptyMessage(object.getInt("code"));
                } else {
                    SGLog.i("登录回调为空");
                    ToastUtils.toastShow(mContext, "登录回调为空");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void activeOrOpenSDKCallback(Object result, boolean isOpenSDK) {
        try {
            String UUID = "0";
            int angetId = 0;
            int siteId = 0;
            SGLog.i("activeOrOpenSDKCallback result:" + result.toString());
            JSONObject object = new JSONObject(result.toString());
            if (object.getString("code").equals("0")) {
                try {
                    JSONObject dataObj = object.getJSONObject("data");
                    if (dataObj != null) {
                        if (!dataObj.isNull("uuid")) {
                            UUID = dataObj.getString("uuid");
                        }
                        angetId = dataObj.getInt("agent_id");
                        siteId = dataObj.getInt("site_id");

                        //存在change_ad字段时处理渠道配置
                        if (!dataObj.isNull("change_ad")) {
                            //是否需要使用本地数据标志位
                            ImageUtils.setSharePreferences(
                                    mContext, Constants.ZENTAVO_USE_LOCAL_CONFIGINI, true);
                            //change_ad为1时保存服务器返回的渠道信息
                            if (dataObj.getInt("change_ad") == 1) {
                                ImageUtils.setSharePreferences(mContext, "spfAngetId", angetId);
                                ImageUtils.setSharePreferences(mContext, "spfSiteId", siteId);
                            }
                        }

                        //sdk上报开关，缺省为1
                        if (dataObj.has("sdk_report")) {
                            ImageUtils.setSharePreferences(mContext,
                                    "sdkReportSwitchSp", dataObj.getInt("sdk_report"));
                        } else {
                            ImageUtils.setSharePreferences(mContext,
                                    "sdkReportSwitchSp", 1);
                        }

                        //sdk上报付费金额开关，缺省为0
                        if (dataObj.has("sdk_report_pay_money")) {
                            ImageUtils.setSharePreferences(mContext,
                                    "sdkReportPayMoney", dataObj.getInt("sdk_report_pay_money"));
                        } else {
                            ImageUtils.setSharePreferences(mContext,
                                    "sdkReportPayMoney", 0);
                        }
                    }
                    String title = isOpenSDK ? "openSdk" : "激活";
                    SGLog.i(String.format("%s返回的UUID:%s", title, UUID));
                    SGLog.i(String.format("%s返回的angetId:%s", title, angetId));
                    SGLog.i(String.format("%s返回的siteId:%s", title, siteId));

                    if (!isOpenSDK) {
                        //保存激活返回的UUID
                        ImageUtils.setSharePreferences(mContext, "spfUUID", UUID);
                        SGLog.i("开始初始化渠道=======");
                        if (SGUtils.getInstance().isOpen(mContext, "init")) {
                            SGLog.i("开始初始化渠道222=======");
                            //初始化渠道
                            SGChannels.getInstance(mContext).init();
                        }

                        //请求更新信息
                        getInstance().getUpdateSetting((Activity) mContext);
                    } else {
                        //保存OpenSDK返回的UUID
                        ImageUtils.setSharePreferences(mContext, "spOpenSDKUUID", UUID);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                ToastUtils.toastShow(mContext, object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            SGLog.i("激活/openSDK回调时遇到错误:" + e.getMessage());
        }
        //激活后获取配置
        if (!isOpenSDK)
            getInstance().getSetting(mContext);
    }

    private void ServerConfigCallback(Object result) {

        JSONObject data = null;

        try {

            JSONObject object = new JSONObject(result.toString());
            if (object.getInt("code") == 0) {

                data = object.getJSONObject("data");

                SGLog.i("图标URL：" + data.getString("xf_icon") + ":::" + data.getInt("user_info_switch"));


                // 悬浮窗图标
                ImageUtils.setSharePreferences(mContext, "floatViewUrl", data.getString("xf_icon").replaceAll("\\\\", "").trim());


                ImageUtils.setSharePreferences(mContext, "switchQQNumber", data.getString("qq_number"));
                ImageUtils.setSharePreferences(mContext, "switchGift", data.getInt("gift_switch"));

                // 用户中心
                ImageUtils.setSharePreferences(mContext, "switchUserInfo", data.getInt("user_info_switch"));

                ImageUtils.setSharePreferences(mContext, "switchIcon", data.getInt("icon_switch"));

                // 日志开关
                ImageUtils.setSharePreferences(mContext, "switchLogs", data.getInt("logs_switch"));

                // 获取抽奖开关
                ImageUtils.setSharePreferences(mContext, "lottery_switch", data.getInt("lottery_switch"));
                // 隐私开关
                ImageUtils.setSharePreferences(mContext, "agreement_switch", data.getInt("privacy_switch"));
                // 实名开关
                ImageUtils.setSharePreferences(mContext, "realname_switch", data.getInt("real_name_switch"));
                //当前版本是否开启代金券功能--父MyCoupon
                ImageUtils.setSharePreferences(mContext, ZENTAVO_KEY_SWITCH_MY_COUPON_FATHER, data.getInt("my_coupon_switch"));
                // QQ登录是否打开
                ImageUtils.setSharePreferences(mContext, "witchQQ", data.getInt("qq_switch"));
                //隐私窗口页面
                try {
                    //隐私政策窗口文本
                    ImageUtils.setSharePreferences(mContext, "privacy_window", data.getString("privacy_window"));
                    //权限说明窗口文案
                    ImageUtils.setSharePreferences(mContext, "purview_window", data.getString("purview_window"));
                    //android QQ群  key
                    ImageUtils.setSharePreferences(mContext, "qqGroupKeySp", data.getString("qq_group_android_key"));
                    //是否启用七鱼客服
                    boolean zentavoNeedOpenBrutalCustomerService = data.getInt("qiyu_switch") == 1;

                    try {
                        if (!zentavoNeedOpenBrutalCustomerService) {
                            ImageUtils.setSharePreferences(mContext, "switchKefu", data.getInt("guest_service_switch"));
                            ImageUtils.setSharePreferences(mContext, "guestUrl", data.getString("guest_url"));
                            //关闭客服入口
                            ImageUtils.setSharePreferences(mContext, "switchKefu", 0);
                            ImageUtils.setSharePreferences(mContext, "guestUrl", "");
                        } else {
                            //使用七鱼客服
                            ImageUtils.setSharePreferences(mContext, "switchKefu", data.getInt("qiyu_switch"));
                            ImageUtils.setSharePreferences(mContext, "guestUrl", data.getString("qiyu_url"));
                        }

                        //游戏社区功能
                        if (data.has("community_switch")) {
                            ImageUtils.setSharePreferences(mContext, "communitySwitch", data.getInt("community_switch"));
                            ImageUtils.setSharePreferences(mContext, "", data.getString("community_url"));
                        } else {
                            SGLog.i("community_switch 不存在");
                        }
                    } catch (Exception e) {
                        //当后台接口未更新时，使用旧接口
                        SGLog.i("还未更新上线的功能");
                    }
                } catch (Exception e) {
                    //当后台接口未更新时，使用旧接口
                    SGLog.i("还未更新上线的功能");
                }
                try {
                    String serverUrl = SGSDK.getInstance().getDomain();
                    if (!serverUrl.contains("//test")) {
                        SGLog.isDebug(data.getInt("logs_switch"));
                    } else {
                        SGLog.i("test server");
                        SGLog.isDebug(1);
                    }

                    // 模拟器开关
                    if (data.getInt("simulator_switch") == 1) {
                        Util.openSimulator((Activity) mContext);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                ToastUtils.toastShow(mContext, object.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //防沉迷文案内容
        try {
            //线程池中单独开启一个线程去执行下列功能
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SystemService.getInstance().getUnderAgeContent(mContext, "flagGetUnderAgeContent", SGControlCenter.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void UserLotteryCallback(Object result) {
        SGLog.i("call function: UserLotteryCallback");
        JSONObject data = null;
        try {
            JSONObject object = new JSONObject(result.toString());
            if (object.getInt("code") == 0) {
                data = object.getJSONObject("data");
                ImageUtils.setSharePreferences(mContext, ZENTAVO_KEY_SWITCH_COUPON, data.getInt("user_coupon_switch"));
                ImageUtils.setSharePreferences(mContext, ZENTAVO_KEY_SWITCH_COUPON_RED, data.getInt("user_coupon_switch_red"));
                //是否开启领取功能 0:关闭，1:开启  --子MyCoupon
                ImageUtils.setSharePreferences(mContext, ZENTAVO_KEY_SWITCH_MY_COUPON, data.getInt("user_my_coupon_switch"));
                //代金券功能开关  旧字段
                ImageUtils.setSharePreferences(mContext, ZENTAVO_KEY_SWITCH_USER_LOTTERY, data.getInt("user_lottery_switch"));
                //lottery_red_point 作为代金券是否添加小红点的开关
                ImageUtils.setSharePreferences(mContext, "lottery_red_point", data.getInt("lottery_red_point"));

                //更改qq群默认提示id
                qGroupHandler(data);
                //vip服务功能
                vipServiceHandler(data);

                //代金券开关
                userLotterySwitchPopupHandler(data);
                //vip专属客服弹窗
                vipPopupHandler(data);
                //弹窗列表
                popupUrlListHandler(data);
                //红包开关
                redSwitchHandler(data);
            } else {

                ImageUtils.setSharePreferences(mContext, ZENTAVO_KEY_SWITCH_COUPON, 0);
                ImageUtils.setSharePreferences(mContext, ZENTAVO_KEY_SWITCH_COUPON_RED, 0);
                ImageUtils.setSharePreferences(mContext, ZENTAVO_KEY_SWITCH_MY_COUPON, 0);
                ImageUtils.setSharePreferences(mContext, "lottery_red_point", 0);//代金券是否添加小红点
                ImageUtils.setSharePreferences(mContext, ZENTAVO_KEY_SWITCH_USER_LOTTERY, 0);
                SGLog.i("代金券开关请求失败");
            }

            //刷新红点
            SGNewFloatView.getInstance().refreshFloatViewRedPoint();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //启动悬浮窗
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SGNewFloatView.getInstance().startFloatView((Activity) mContext);
            }
        });
    }

    //qq群对应的key字段
    private void qGroupHandler(JSONObject data) throws JSONException {
        if (data.has(ZENTAVO_KEY_QGROUP_ANDROID_KEY)) {
            ImageUtils.setSharePreferences(
                    mContext, "qqGroupKeySp", data.getString(ZENTAVO_KEY_QGROUP_ANDROID_KEY));
        } else {
            SGLog.i("字段::" + ZENTAVO_KEY_QGROUP_ANDROID_KEY + " 不存在");
        }
    }

    //vip服务功能处理
    private void vipServiceHandler(JSONObject data) throws JSONException {
        if (data.has(ZENTAVO_KEY_VIP_SERVICE_SWITCH)) {
            ImageUtils.setSharePreferences(
                    mContext, zentavoVipEntranceSp, data.getInt(ZENTAVO_KEY_VIP_SERVICE_SWITCH));
            ImageUtils.setSharePreferences(
                    mContext, zentavoVipEntranceRedPointSp, data.getInt(ZENTAVO_KEY_VIP_SERVICE_SWITCH_RED));
            ImageUtils.setSharePreferences(
                    mContext, zentavoVipEntranceUrlSp, data.getString(ZENTAVO_KEY_VIP_SERVICE_URL));
        } else {
            ImageUtils.setSharePreferences(mContext, zentavoVipEntranceSp, 0);//vip显示入口:关：0 开：1 （默认关闭）
            ImageUtils.setSharePreferences(mContext, zentavoVipEntranceRedPointSp, 0);
            ImageUtils.setSharePreferences(mContext, zentavoVipEntranceUrlSp, "");
        }
    }

    private boolean user_lottery_switch_popup = false;
    //代金券弹窗
    private void userLotterySwitchPopupHandler(JSONObject data) throws JSONException {
        if (data.has("user_lottery_switch_popup")) {
            user_lottery_switch_popup = data.getInt("user_lottery_switch_popup") == 1;
            if (user_lottery_switch_popup && data.has("user_lottery_switch_popup_time")) {//代金券开启才启动弹窗
                long timerLong = data.getInt("user_lottery_switch_popup_time");
                if (SGBaseInfo.gSessionObj != null && SGBaseInfo.gSessionObj.isEnterGame()) {
                    startAutoPopupLotteryDialog(timerLong);
                }
            }
        } else {//没该字段，默认为假
            user_lottery_switch_popup = false;
        }
    }

    //VIP专属通道
    private void vipPopupHandler(JSONObject data) throws JSONException {
        //vip弹窗功能
        if (data.has("vip_popup")) {
            int vip_popup = data.getInt("vip_popup") == 1 ? 1 : 0;
            String vip_service_id = data.has("vip_service_id") ? data.getString("vip_service_id") : "";
            if (vip_popup != 0) {
                SGPopupManager popupManager = SGPopupManager.getInstance();
                popupManager.addTask(new SGPopupManager.RunnableTask(1000) {
                    @Override
                    protected void doTask() {
                        super.doTask();
                        popupVipDialog();
                    }

                    private void popupVipDialog() {
                        String vipPopupLimit = "popupHistoryVipSp" + ImageUtils.getStringKeyForValue(
                                mContext, KEY_ROLEID) + vip_service_id;
                        //最多弹窗次数
                        int vipPopupMaxNum = 3;
                        // 累计弹窗次数
                        int oldCount = ImageUtils.getIntKeyForValue(mContext, vipPopupLimit);
                        if (oldCount >= vipPopupMaxNum) {//弹窗次数达到3次
                            done();
                            return;
                        }
                        //存储累计弹窗次数
                        if (oldCount <= 0) {
                            ImageUtils.setSharePreferences(mContext, vipPopupLimit, 1);
                        } else {
                            ImageUtils.setSharePreferences(mContext, vipPopupLimit, oldCount + 1);
                        }

                        String vipServiceUrl = ImageUtils.getStringKeyForValue(
                                mContext, zentavoVipEntranceUrlSp);
                        if (!TextUtils.isEmpty(vipServiceUrl)) {
                            String paramSymbol = "?";
                            if (vipServiceUrl.contains("?")) {
                                paramSymbol = "&";
                            }
                            SGLog.i(String.format("vip service url: %s", vipServiceUrl + paramSymbol + Util.getCommonParams(mContext)));

                            SGUnionWebViewDialog sgUnionWebViewDialog =
                                    SGUnionWebViewDialog.getInstance((Activity) mContext,
                                            vipServiceUrl + paramSymbol + Util.getCommonParams(mContext), false);
                            sgUnionWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    done();// vip弹窗关闭则执行done方法。
                                }
                            });
                            sgUnionWebViewDialog.show();
                        } else {
                            ToastUtils.toastShow(mContext, "未配置服务链接");
                        }
                    }//end popupVipDialog
                });
                popupManager.execute();
            }
        }
    }

    //弹窗列表
    private void popupUrlListHandler(JSONObject data) {
        //弹窗
        if (data.has("popup_url_list")) {
            try {
                JSONArray popupUrlList = data.getJSONArray("popup_url_list");
                SGPopupManager popupManager = SGPopupManager.getInstance();
                popupManager.addTask(new SGPopupManager.RunnableTask(1000) {
                    @Override
                    protected void doTask() {
                        super.doTask();
                        mRecursiveCallAllDone = new Runnable() {
                            @Override
                            public void run() {
                                done();
                            }
                        };
                        startAutoPopup(popupUrlList);
                    }
                }).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //红包开关
    private void redSwitchHandler(JSONObject data) throws JSONException {
        ImageUtils.setSharePreferences(mContext, "isHongbaoOpen", SHOW_MARK_VIEW_CLOSE);

        if (data.has(ZENTAVO_KEY_RED_SWITCH)) {
            int redSwitch = data.getInt(ZENTAVO_KEY_RED_SWITCH);
            int cpRedSwitchSp = ImageUtils.getIntKeyForValue(mContext, "cpRedSwitchSp");
            SGLog.i("redSwitch:" + redSwitch + " cpRedSwitch:" + cpRedSwitchSp);
            if (SGHongbao2Dialog.hongBaoType == SGHongbao2Dialog.HongBaoType.huihezhi) {
                ImageUtils.setSharePreferences(mContext, "isHongbaoOpen", redSwitch);
            } else {//其他红包类型，由后台的开关配置来决定展示与否
                ImageUtils.setSharePreferences(mContext, "isHongbaoOpen", data.getInt(ZENTAVO_KEY_RED_SWITCH));
            }
        } else {
            ImageUtils.setSharePreferences(mContext, "isHongbaoOpen", SHOW_MARK_VIEW_CLOSE);
        }
    }

    /**
     * 角色id,用于cp请求服务器，上报
     */
    private static final String KEY_ROLEID = "roleId";
    /**
     * 代金券功能开关---主要用于子MyCoupon
     */
    private static final String ZENTAVO_KEY_SWITCH_COUPON = "switchCoupon";//代金券开关
    /**
     * 代金券功能开关
     */
    private static final String ZENTAVO_KEY_SWITCH_COUPON_RED = "switchCouponRed";//代金券红点开关
    /**
     * 我的优惠券功能开关---主要用于子MyCoupon
     */
    private static final String ZENTAVO_KEY_SWITCH_MY_COUPON = "switchMyCoupon";//显示我的优惠券
    /**
     * 代金券功能开关---主要用于父MyCoupon
     */
    private static final String ZENTAVO_KEY_SWITCH_MY_COUPON_FATHER = "switchMyCouponFather";//显示我的优惠券

    private static final String ZENTAVO_KEY_SWITCH_USER_LOTTERY = "user_lottery_switch";//代金券开关
    private static final String ZENTAVO_KEY_QGROUP_ANDROID_KEY = "qq_group_android_key";//qq群

    /**
     * 角色服务器id,用于cp请求服务器，上报
     */
    private static final String KEY_SERVERID = "serverId";
    //vip显示入口:关：0 开：1 （默认关闭）
    private static final String ZENTAVO_KEY_VIP_SERVICE_SWITCH = "vip_service_switch";
    //vip显示入口小红点
    private static final String ZENTAVO_KEY_VIP_SERVICE_SWITCH_RED = "vip_service_switch_red";
    //vip服务链接
    private static final String ZENTAVO_KEY_VIP_SERVICE_URL = "vip_service_url";

    //vip服务链接sp
    private static final String zentavoVipEntranceUrlSp = "zentavoVipEntranceUrlSp";//vip服务链接
    private static final String zentavoVipEntranceRedPointSp = "zentavoVipEntranceRedPointSp";//vip显示入口小红点
    private static final String zentavoVipEntranceSp = "zentavoVipEntranceSp";//vip显示入口:关：0 开：1 （默认关闭）

    private static final String ZENTAVO_KEY_RED_SWITCH = "red_switch";
    /*
     * 控制是否显示小红点，默认“0”
     * */
    private static final int SHOW_MARK_VIEW_OPEN = 1;
    private static final int SHOW_MARK_VIEW_CLOSE = 0;

    private void startAutoPopup(JSONArray jsonArray) {
        String roleId = ImageUtils.getStringKeyForValue(mContext, KEY_ROLEID);
        recursiveCall(jsonArray, roleId, (Activity) mContext, 0);
    }

    /*
     * 递归调用方法
     * */
    private Runnable mRecursiveCallAllDone;//如果所有弹窗都被关闭。则执行runnable
    private Timer recursiveCallTime;

    private void recursiveCall(JSONArray list, final String roleId, final Activity activity, final int index) {
        try {
            if (index < list.length()) {
                JSONObject jsonObject = list.getJSONObject(index);
                String url = jsonObject.getString("url");
                String id = jsonObject.getString("id");
                final long time = jsonObject.getLong("interval_time");

                popup(url, roleId, id, activity, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        /**
                         * 上一个窗口被关闭后，间隔 interval_time 秒再打开下一个弹窗
                         */
                        if (index + 1 < list.length()) {
                            recursiveCallTime = new Timer();
                            if (noAwait) {
                                recursiveCall(list, roleId, activity, index + 1);
                            } else {
                                recursiveCallTime.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        recursiveCall(list, roleId, activity, index + 1);
                                    }
                                }, time * 1000);

                            }
                        } else {
                            if (mRecursiveCallAllDone != null) {
                                mRecursiveCallAllDone.run();
                            }
                        }
                    }
                });
            } else if (mRecursiveCallAllDone != null) {
                //弹窗完成，弹窗管理器进入下一个任务

                mRecursiveCallAllDone.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SGLog.e("弹窗递归出错");
        }
    }

    boolean noAwait = false;

    private void popup(final String popupUrl, String roleId,
                       String id, final Activity activity, final DialogInterface.OnDismissListener onDismissListener) {
        SGLog.i("测试弹窗：：：" + popupUrl);
        noAwait = false;
        if (!TextUtils.isEmpty(popupUrl)) {
            //最多弹窗次数
            int qGroupMaxNumber = 3;
            String qGroupIdKey = "qGroupPopupByUid" + roleId + "-" + id;
            // 累计弹窗次数
            int oldCount = ImageUtils.getIntKeyForValue(activity, qGroupIdKey);
            if (oldCount >= qGroupMaxNumber) {//弹窗次数达到3次
                SGLog.i("不需要等待");
                noAwait = true;
                onDismissListener.onDismiss(null);
                return;
            }
            //存储累计弹窗次数
            if (oldCount <= 0) {
                ImageUtils.setSharePreferences(activity, qGroupIdKey, 1);
            } else {
                ImageUtils.setSharePreferences(activity, qGroupIdKey, oldCount + 1);
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SGUnionWebViewDialog sgUnionWebViewDialog =
                            new SGUnionWebViewDialog(activity, popupUrl + "&" + Util.getCommonParams(mContext));
                    sgUnionWebViewDialog.setOnDismissListener(onDismissListener);
                    sgUnionWebViewDialog.show();
                }
            });
        }
    }

    /**
     * 功能：如果弹窗递归任务执行中，关闭任务
     */
    public void closeIfThePopupTaskIsRunning() {
        //关闭递归任务
        if (recursiveCallTime != null) {
            recursiveCallTime.cancel();
        }
    }

    //延时弹出代金券抽奖页面
    private void startAutoPopupLotteryDialog(final long timerLong) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SGPopupManager popupManager = SGPopupManager.getInstance();
                popupManager.addTask(new SGPopupManager.RunnableTask(timerLong) {
                    @Override
                    protected void doTask() {
                        super.doTask();
                        String params = Util.getCommonParams(mContext);
                        SGVoucherDialog sgVoucherDialog = SGVoucherDialog.getInstance(
                                (Activity) mContext, BaseService.ZENTAVO_DOMAIN + "/sdk/lottery/h5Lottery?" + params, null);
                        sgVoucherDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                done();
                            }
                        });
                        sgVoucherDialog.show();
                    }
                }).execute();
            }
        });
    }


    private void hotUpdateCallback(Object result) {
        SGLog.i("热更新开关：" + result.toString());
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            if (jsonObject.getInt("code") == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                int update_switch = data.getInt("update_switch");
                if (update_switch == 1) {
                    String update_version = data.getString("update_version");
                    String update_url = data.getString("update_url");

                    //获得保存的版本号
                    String localVersion = ImageUtils.getStringKeyForValue(mContext, "updateVersion");
                    if (!localVersion.equals(update_version)) {
                        //保存新的版本号
                        ImageUtils.setSharePreferences(mContext, "updateVersion", update_version);
                        //开始下载更新文件  && 开始修复
                        DexManager.fixDex(mContext, update_url);
                    } else {
                        SGLog.i("不符合热更新条件");
                    }
                } else {
                    SGLog.i("热更新关闭");
                }
            } else {
                SGLog.i("热更新开关请求失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 快速登录布局，选择切换账号之后消失
     */
    private View layoutView;
    private View view;
    //切换账号  字体
    private TextView changeFastLoginText;
    //计时器
    private Timer loginTimer;

    public void showLoginDialog() {
        SGLog.i("show login dialog");
        //必须放在主线程进行更新UI操作
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = (Activity) mContext;

                //不能重复创建快速登录
                if (layoutView != null) {
                    return;
                }
                LayoutInflater inflater = LayoutInflater.from(activity);
                layoutView = inflater.inflate(SGR.layout.sg_fast_login, null);

                SGLog.i("layoutView:" + layoutView);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP;

                view = new View(activity);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                view.setBackgroundColor(SGR.color.sg_black);
                view.setClickable(true);
                view.setFocusable(true);
                activity.addContentView(view, params2);
                activity.addContentView(layoutView, params);

                changeFastLoginText = layoutView.findViewById(SGR.id.text_change_fast_login);

                TextView loginAccountTextView = layoutView.findViewById(SGR.id.text_fast_login_account);
                //获取自动登录的账户
                final String autoLoginAccount = ImageUtils.getStringKeyForValue(mContext, "loginUserName");
                loginAccountTextView.setText(autoLoginAccount);
                //切换账号
                changeFastLoginText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideLayoutView();
                        ImageUtils.setSharePreferences(activity, "isLogout", true);
                        SGAPI.getInstance().login(activity);
                    }
                });
                //快速登录布局显示2秒之后自动进行登录
                loginTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {

                        if (loginTimer != null) {


                            loginTimer.cancel();

                        }

                        //更新UI一定要在主线程进行   runOnUiThread   转到主线程中
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLayoutView();
                            }
                        });
                        SGLog.i("do auto login start");
                        SGLog.i("account:" + autoLoginAccount);
                        //线程池中单独开启一个线程去执行下列功能
                        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                SGLoginControl.getInstance().doAutomaticLogin(mContext, autoLoginAccount, "flagLoginResult", SGControlCenter.this);
                            }
                        });

                    }
                };
                loginTimer.schedule(timerTask, 2 * 1000);
            }
        });

    }

    //隐藏布局
    private synchronized void hideLayoutView() {
        if (loginTimer != null) {
            loginTimer.cancel();
        }
        if (layoutView != null) {
            layoutView.setVisibility(View.GONE);
            layoutView = null;
        } else {
            SGLog.e("layoutView 为null");
        }
        if (view != null) {
            view.setVisibility(View.GONE);
            view = null;
        } else {
            SGLog.e("view 为空");
        }
    }


    /**
     * 获取是否开启该游戏活动
     */
    public void getAmassPaySet(final Activity activity) {
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                CustomActService.getInstance().getAmassPaySet(activity, "flagGetAmassPaySet", SGControlCenter.this);
            }
        });
    }

    private void getAmassPaySetCallback(Object result) {
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            if (jsonObject.getInt("code") == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                int isShow = data.optInt("is_show");
                //缓存活动小红点显示状态
                ImageUtils.setSharePreferences(mContext, "spCustomActRedPoint", isShow);
                //设置悬浮球的小红点状态
                SGNewFloatView.getInstance().showCustomActRedPoint();
            } else {
                SGLog.i("getAmassPaySetCallback fail: " + jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setContext(Context mContext) {
        this.mContext = mContext;
    }


    public void getUpdateSetting(final Activity mContext) {
        if (this.mContext == null) {
            this.mContext = mContext;
        }
        //判断网络是否连接
        boolean isNetWork = Util.isNetworkConnected(this.mContext);
        if (isNetWork) {
            //获取更新包地址
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    SystemService.getInstance().getUpdateUrl(SGControlCenter.this.mContext, "flagGetUpdateUrl", SGControlCenter.this);
                }
            });

        } else {
            ToastUtils.toastShow(this.mContext, "网络异常请重试试");

        }


    }


    public String getVersion() {
        return "1.0";
    }

}
