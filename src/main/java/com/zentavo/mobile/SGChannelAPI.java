/*
 * Wraps a game SDK for the host game as one shared instance, starting with setup and a permission
 * gate. initSDK stores the activity and listener, reads manifest metadata, and then either
 * launches the permission screen or reports -280 and starts SGConnectSDK right away. When the
 * screen is used, SGConnectSDK is started later from onActivityResult, which reports -270 on a
 * grant under request code 10027. Login uses a stored token to choose between carrier one-key
 * verification and the login dialog. Verification tokens and minor play-time queries run on a
 * thread pool, and their replies return through onSGRequestFinished, keyed by a flag string.
 */
package com.zentavo.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.zentavo.game.sdk.SGActivityCallback;
import com.zentavo.game.sdk.SGPayParams;
import com.zentavo.game.sdk.SGSDK;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.mobile.activity.SGCheckPermissionsActivity;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.uppay.UPPaySDK;
import com.zentavo.mobile.utils.Constants;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.PermissionsChecker;
import com.zentavo.mobile.utils.SGChannels;
import com.zentavo.mobile.utils.SGQiYuSdkUtil;
import com.zentavo.mobile.utils.SGUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.mobile.utils.Util;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.SGTimeLong;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives network replies as an SGRequestCallback, and receives activity events because initSDK
 * registers it with SGSDK as the activity callback.
 */
public class SGChannelAPI implements SGRequestCallback, SGActivityCallback {

    public final static int GETORDER_BEGIN = 3;
    public final static int GETORDER_END = 4;
    public static int GETORDER_STATU;
    /**
     * Returned by getVersion and logged by printVersion; this value is separate from the version
     * text that initSDK logs.
     */
    private final String mVersion = "1.1.0";
    private static SGTimeLong loginTimeLong = new SGTimeLong();
    /**
     * Values for setScreenOrientation, which passes them to SGControlCenter unchanged.
     */
    public final static int SCREEN_ORIENTATION_LANDSCAPE = 0;
    public final static int SCREEN_ORIENTATION_PORTRAIT = 1;
    public final static int SCREEN_ORIENTATION_AUTO = 0;

    /**
     * Holds the last activity given to setActivity. It is null until the first call, and later
     * callbacks such as network replies, the custom login button and isDebugModel act on it.
     */
    private Activity mActivity;
    /**
     * Set by initSDK and replaced by checkPermissions. onActivityResult uses whichever listener
     * was set last to report a grant and start SGConnectSDK.
     */
    private SGSDKCallBack listener;
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Written by getMinorGameTime before its background request and read when the reply arrives. A
     * second query sent before the first reply overwrites it.
     */
    private boolean isRightNow = false;
    private SGChannelAPI() {
    }

    private static SGChannelAPI commplatform = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * field here is shared by all callers.
     */
    public static SGChannelAPI getInstance() {
        if (commplatform == null)
            commplatform = new SGChannelAPI();
        return commplatform;
    }


    /**
     * Checked by PermissionsChecker and also handed to SGCheckPermissionsActivity, so both the
     * check and the request use the same list.
     */
    static final String[] PERMISSIONS = new String[]{
            "android.permission.INTERNET",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CHANGE_WIFI_STATE",
            "android.permission.WAKE_LOCK",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.MODIFY_AUDIO_SETTINGS",
    };

    /**
     * The order of these steps matters. SGR.init must run before any resource lookups, and
     * setActivity, the checker and the listener must all be in place before permissionsInit, which
     * uses them and may start SGConnectSDK.
     */
    public void initSDK(Activity activity, SGSDKCallBack listener) {
        SGLog.i("强更version_code：" + Constants.ZENTAVO_SDK_UPDATE_VERSION_CODE);
        // 获取渠道
        if (SGUtils.getInstance().isOpen(activity, "getChannel")) {
            SGChannels.getInstance(activity).getChannel();
        }
        SGR.init(activity);
        setActivity(activity);
        mPermissionsChecker = new PermissionsChecker(activity);
        SGAPI.listener = listener;
        this.listener = listener;
        SGConnectSDK.getInstance().setGameInfo(activity, false);
        // 游戏ID
        if (TextUtils.isEmpty(SGBaseInfo.gAppId)) {
            SGBaseInfo.gAppId = "" + SGHttpUtils.getIntFromMateData(activity, "ZENTAVO_GAME_ID");
        }
        // 是否检测权限
        try {
            SGBaseInfo.gCheckPermissions = SGHttpUtils.getBooleanFromMateData(activity, "ZENTAVO_CHECK_PERMISSIONS", true);
        } catch (Exception e) {
            SGLog.e(e.getMessage());
        }
        SGLog.i(String.format("sdk版本：%s", "2.6.0.8"));
        // Resets the isHongbaoOpen preference to 0 on every init.
        ImageUtils.setSharePreferences(activity, "isHongbaoOpen", 0);

        // 版本号
        SGLog.i("当前系统版本：" + Build.VERSION.SDK_INT);

        permissionsInit(activity);

        // Registration comes last. Of the forwarded events, only onActivityResult does any work in
        // this object.
        SGSDK.getInstance().setActivityCallback(this);

    }

    /**
     * Also gives the same activity to SGControlCenter as its context, so both objects stay
     * aligned.
     */
    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
        SGControlCenter.getInstance().setContext(mActivity);
    }

    /**
     * 动态申请权限
     *
     * @param activity
     */
    private void permissionsInit(final Activity activity) {
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS) && !ImageUtils.getStringKeyForBoolValue(activity, "isDisablePermission")) {
            SGLog.i("request permissions");
            startPermissionsActivity(activity);
        } else {
            //权限已经有了
            listener.onPermissionsResult(-280);
            SGConnectSDK.getInstance().initSDK(activity, listener);
        }
    }

    /**
     * 动态申请权限
     *
     * @param activity
     */
    public void checkPermissions(final Activity activity, SGSDKCallBack mSGSDKCallBack) {
        mPermissionsChecker = new PermissionsChecker(activity);
        this.listener = mSGSDKCallBack;
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) { // 缺少权限
            startPermissionsActivity(activity);
        } else {
            //权限已经有了
            mSGSDKCallBack.onPermissionsResult(-280);
        }
    }

    /**
     * 设置游戏横竖屏
     *
     * @param orientation 屏幕方向
     * @return void
     */
    public void setScreenOrientation(int orientation) {
        SGControlCenter.getInstance().setScreenOrientation(orientation);
    }

    public boolean isLogined(Context context) {
        return SGControlCenter.getInstance().isLogin(context);
    }

    /**
     * 获取用户名称
     *
     * @param context
     * @return
     */
    public String getAccountName(Context context) {
        return SGControlCenter.getInstance().getAccount(context);
    }

    /**
     * Last-call timestamps for Util.throttleFunction. Each call's return value is stored back
     * here, so the next call compares against it using the window of 6 passed in.
     */
    long payTimeLong = 0;
    long fastLoginTimeLong = 0;

    /**
     * Throttled under its own label. When the player is not logged in, it only shows a toast.
     * Otherwise it stores the role name under "game_role" before handing the order to
     * SGConnectSDK.
     */
    public void pay(final Activity activity, final SGPayParams params) {
        setActivity(activity);
        payTimeLong = Util.throttleFunction("充值", payTimeLong, 6, new Runnable() {
            @Override
            public void run() {
                if (!SGControlCenter.getInstance().isLogin(activity)) {
                    Toast.makeText(activity, "未登录", Toast.LENGTH_SHORT).show();
                } else {
                    ImageUtils.setSharePreferences(activity, "game_role", params.getRoleName());
                    SGConnectSDK.getInstance().sdkPay(activity, params);
                }
            }
        });
    }


    public void setOnExitPlatform(ZentaVoCallBackListener.OnExitPlatformListener mListener) {
        SGControlCenter.getInstance().setOnExitPlatform(mListener);
    }


    /**
     * 注销
     */
    public void logout(Context content, ZentaVoCallBackListener.OnCallbackListener listener) {
        // Empties the popup queue before logging out, so queued popups cannot appear after the
        // account is gone. The Activity overload of logout goes through SGConnectSDK instead.
        SGPopupManager.getInstance().clearAllTask();
        SGControlCenter.getInstance().logout(content, listener);
    }


    /**
     * 登录流程
     *
     * @param activity
     */
    public void login(final Activity activity) {
        setActivity(activity);
        // While the update dialog is open, the login is not started. Only
        // gUpdateDialogShowLoginDialog is set, which leaves the login to whoever acts on that
        // flag.
        if (SGBaseInfo.gUpdateDialogIsOpen) {
            SGLog.i(String.format("gUpdateDialogIsOpen：%s", true));
            SGBaseInfo.gUpdateDialogShowLoginDialog = true;
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    //保证渠道能够接收到登录回调
                    ZentaVoCallBackListener.mOnLoginProcessListener = SGConnectSDK.getInstance().getListener();
                    // Any of three cases sends the player to one-key login: a stored "null" in any
                    // letter case (for example "NULL"), an empty token, or a set isLogout flag.
                    // Any other token opens the login dialog.
                    String token = ImageUtils.getStringKeyForValue(activity, "loginToken");
                    // 没有token或已注销，走一键登录
                    if (token.toLowerCase().equals("null") || TextUtils.isEmpty(token) || ImageUtils.getStringKeyForBoolValue(activity, "isLogout")) {
                        fastLoginTimeLong = Util.throttleFunction("登录", fastLoginTimeLong, 6, new Runnable() {
                            public void run() {
                                fastPhoneLogin(activity);
                            }
                        });
                    } else {
                        // 已有token，显示登录界面
                        SGControlCenter.getInstance().showLoginDialog();
                    }
                }
            };
            // Both branches run the same runnable. mActivity was already set at the top of login,
            // so the null branch only sets it again.
            if (mActivity == null) {
                setActivity(activity);
                runnable.run();
            } else {
                runnable.run();
            }

        }
    }

    /**
     * 获取限制登录时间
     *
     * @param context
     */
    public void getMinorGameTime(Context context, boolean isRightNow) {
        // Stores which time check to apply when the reply arrives, then sends the request off the
        // calling thread. The reply comes back under "flagGetMinorGameTime".
        this.isRightNow = isRightNow;
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SGLoginControl.getInstance().getMinorGameTime(context, "flagGetMinorGameTime", SGChannelAPI.this);
            }
        });
    }

    /**
     * 手机一键登录
     */
    public void fastPhoneLogin(final Activity activity) {
        //自定义UI
        initPhoneLoginUI(activity);
        // The custom UI is set up before this check, so the authorization page already uses it.
        // When one-key login is unavailable, the code falls back to sdkLogin with false.
        if (JVerificationInterface.checkVerifyEnable(activity)) {
            SGLog.i("开始认证");
            JVerificationInterface.loginAuth(activity, true, new VerifyListener() {
                // Belongs to this single listener. A result arriving within 3000 ms of the last
                // handled one is dropped. Example: after one is handled at 10000, a result at
                // 12000 is dropped because 13000 > 12000, while one at 13500 is handled.
                private long count = 0;

                @Override
                public void onResult(int code, String message, String operator) {
                    SGLog.i("[" + code + "]message=" + message + ", operator=" + operator);
                    if (count != 0 && count + 3000 > System.currentTimeMillis()) { // 3秒内
                        SGLog.i("太频繁了，请稍等。");
                    } else {
                        count = System.currentTimeMillis();
                        // On code 6000, the message carries the carrier token to upload. Any other
                        // code falls back to sdkLogin with true.
                        if (code == 6000) {
                            // 验证成功，服务器提交手机登录token
                            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The upload runs off the caller's thread, and its reply comes
                                    // back as "flagLoginToken".
                                    SGLoginControl.getInstance().uploadJGLoginToken(activity, message, "flagLoginToken", SGChannelAPI.this);
                                }
                            });
                        } else {
                            SGConnectSDK.getInstance().sdkLogin(activity, true);
                        }
                    }
                }
            }, new AuthPageEventListener() {
                @Override
                public void onEvent(int code, String message) {
                    SGLog.i("[onEvent]. [" + code + "]message=" + message);
                }
            });
        } else {
            SGConnectSDK.getInstance().sdkLogin(activity, false);
            SGLog.i("不支持一键登录");
        }
    }

    /**
     * 自定义一键登录页面
     *
     * @param activity
     */
    private void initPhoneLoginUI(Activity activity) {
        Button cancel = new Button(activity);
        cancel.setText("其他方式登录");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ImageUtils.dip2px(activity, 125), ImageUtils.dip2px(activity, 125), 0, 0);
        cancel.setLayoutParams(layoutParams);
        cancel.setBackground(null);
        cancel.setTextSize(14);
        cancel.setTextColor(SGR.color.sg_gray_color);
        cancel.setGravity(Gravity.CENTER_HORIZONTAL);

        // The game id is added to each agreement address, so the linked pages are for this game.
        String game_id = "" + SGHttpUtils.getIntFromMateData(activity, "ZENTAVO_GAME_ID");

        String serviceMsgUrl = "https://files.game-portal.example/web/service.html?game_id=" + game_id;
        String privacyUrl = "https://files.game-portal.example/web/privacy.html?game_id=" + game_id;
        String childrenUrl = "https://files.game-portal.example/web/children_privacy.html?game_id=" + game_id;

        // The third value is the separator placed after each name when the names are joined into
        // the agreement sentence.
        List<PrivacyBean> privacyList = new ArrayList<>();
        privacyList.add(new PrivacyBean("游戏服务协议", serviceMsgUrl, "、"));
        privacyList.add(new PrivacyBean("隐私政策", privacyUrl, "、"));
        privacyList.add(new PrivacyBean("儿童隐私协议", childrenUrl, "和"));

        // Inflated with no parent, so the view is used only as the toast's content.
        View view = LayoutInflater.from(activity).inflate(SGR.layout.sg_custom_toast, null);
        TextView sgToastTv = view.findViewById(SGR.id.sg_toast_tv);
        Toast toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        sgToastTv.setText("请勾选同意下方的服务协议和隐私政策，即可进入游戏。");

        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setDialogTheme(360, 200, 0, 0, false)
                .setNavText("登录")
                .setLogoHidden(true)//授权页logo
                .setNumberColor(Color.BLACK)//手机号码颜色
                .setLogBtnText("本机号码一键登录")//登录按钮文字
                .setLogBtnImgPath("dialog_bg")//登录按钮图片
                .setLogBtnTextColor(Color.WHITE)//登录按钮文字颜色
                .setUncheckedImgPath("sg_one_key_login_uncheck")//隐私条款未选中的图片
                .setCheckedImgPath("sg_one_key_login_checked")//隐私条款选中的图片
                .setPrivacyNameAndUrlBeanList(privacyList)//隐私条款
                .setNumFieldOffsetY(20)//手机号码相对于标题栏下边缘y偏移
                .setSloganOffsetY(70)
                .setLogBtnOffsetY(90)//登录按钮相对于标题栏下边缘y偏移
                .setNumberSize(20)//手机号码文字大小
                .setPrivacyState(false)//隐私条款默认不勾选
                .setPrivacyCheckboxHidden(false)
                .setPrivacyText("我已阅读并同意", "并使用本机号码登录")//运营商协议文字
                .setPrivacyTopOffsetY(160)
                .setPrivacyOffsetX(20)//左右偏离边距
                .setPrivacyCheckboxSize(20)//选中框大小
                .setPrivacyTextCenterGravity(false)//运营商协议不居中
                .setPrivacyCheckboxInCenter(true)
                .enableHintToast(true, toast)
                .addCustomView(cancel, true, new JVerifyUIClickCallback() {
                    //其他登录方式
                    @Override
                    public void onClicked(Context context, View view) {
                        // Uses mActivity rather than the activity parameter. login sets mActivity
                        // before it reaches this point.
                        SGConnectSDK.getInstance().sdkLogin(mActivity, true);
                    }
                }).build();
        JVerificationInterface.setCustomUIWithConfig(uiConfig);
    }

    /**
     * 注销
     *
     * @param activity
     */
    public void logout(final Activity activity) {
        // Goes through SGConnectSDK, unlike the overload that clears popups and uses
        // SGControlCenter.
        setActivity(activity);
        SGConnectSDK.getInstance().sdkLogout(activity);
    }


    public void exit(Activity activity) {
        SGConnectSDK.getInstance().sdkExit(activity);
    }

    /**
     * 获取用户名称
     *
     * @param
     * @return
     */
    public String getAccount(Context context) {
        // Returns the same value as getAccountName.
        return SGControlCenter.getInstance().getAccount(context);
    }


    /**
     * 设置重启游戏还是返回到登录界面
     *
     * @return void
     */
    public void setRestartWhenSwitchAccount(boolean isRestart) {
        SGControlCenter.getInstance().setRestartSwitchAccount(isRestart);
    }

    /**
     * Session id
     *
     * @return
     */
    public String getSessionId(Context activity) {
        return SGControlCenter.getInstance().getSessionId(activity);
    }

    public String getUid() {
        return SGControlCenter.getInstance().getUserID();
    }

    public void setRegisterListener(ZentaVoCallBackListener.OnCallbackListener callBackListener) {
        SGControlCenter.getInstance().setRegisterListener(callBackListener);// 设置监听
    }

    /**
     * Each of the three application methods forwards the host Application's callback to SGSDK
     * unchanged.
     */
    public void onAppCreate(Application application) {
        SGLog.i("onAppCreate被调用");
        SGSDK.getInstance().onAppCreate(application);
    }

    public void onAppAttachBaseContext(Application application, Context context) {
        SGSDK.getInstance().onAppAttachBaseContext(application, context);
    }

    public void onAppConfigurationChanged(Application application, Configuration configuration) {
        SGSDK.getInstance().onAppConfigurationChanged(application, configuration);
    }

    /**
     * 上报游戏数据，在进入游戏时，创建角色时，角色等级提升时，角色退出时四个时间点分别调用，利于统计数据更准确
     *
     * @param data SGUserExtraData
     * @return void
     */
    public void submitExtendData(final Activity activity, SGUserExtraData data) {
        // 其他渠道统计接口
        SGQiYuSdkUtil.report(data);
        if (SGBaseInfo.gSessionObj != null && !TextUtils.isEmpty(SGBaseInfo.gSessionObj.getUname())) {

            // Keeps the latest server and role details in preferences under fixed keys.
            ImageUtils.setSharePreferences(activity, "serverName", data.getServerName());
            ImageUtils.setSharePreferences(activity, "serverId", data.getServerID());
            ImageUtils.setSharePreferences(activity, "roleId", data.getRoleID());
            ImageUtils.setSharePreferences(activity, "roleName", data.getRoleName());
            ImageUtils.setSharePreferences(activity, "roleLevel", data.getRoleLevel());
            ImageUtils.setSharePreferences(activity, "roleExtension", data.getExtension());

            // Type 2 reports role creation to the channel, but only while the "recordCreateRole"
            // switch is open.
            if (data.getDataType() == 2) {
                if (SGUtils.getInstance().isOpen(activity, "recordCreateRole")) {
                    // 上报创建角色
                    SGChannels.getInstance(activity).recordCreateRole(data);
                }
            }

            // 实名认证
            if (SGOtherChannelApi.getKey() == 1 && SGBaseInfo.gSessionObj.getAge() != 0 && SGBaseInfo.gSessionObj.getAge() < 18) {
                if (ImageUtils.getIntKeyForValue(activity, "realname_switch") == 1 || ImageUtils.getIntKeyForValue(activity, "realname_switch") == 2) {
                    SGUtils.getInstance().fcmTopView(activity);
                }
                // 每次进入游戏查询一次未成年人可玩时长
                if (data.getDataType() == 3) {
                    getMinorGameTime(activity, false);
                }
            }

            SGConnectSDK.getInstance().submitExtendData(activity, data);
        } else {
            SGLog.i("不允许未登录先创建角色！");
        }
    }


    /**
     * Maps channel id 0 to 1 and keeps any other id. For example, 0 is stored as 1 and 5 is stored
     * as 5.
     */
    public void savePlatformType(Activity activity) {
        // 渠道ID为0时记为1
        ImageUtils.setSharePreferences(activity, "zentavo_login_platformType", SGHttpUtils.getIntFromMateData(activity, "ZENTAVO_CHANNELID") == 0 ? 1 : SGHttpUtils.getIntFromMateData(activity, "ZENTAVO_CHANNELID"));
    }

    /**
     * Returns the stored integer as a decimal string.
     */
    public String getPlatformType(Activity activity) {
        return "" + ImageUtils.getIntKeyForValue(activity, "zentavo_login_platformType");
    }


    public String getVersion() {
        return mVersion;
    }

    public void printVersion() {
        SGLog.i("version", "v" + mVersion);
    }

    /**
     * 保存调试模式开关
     */
    public void isDebugModel(boolean isDebug) {
        // Writes through mActivity, so this needs setActivity or initSDK to have run first.
        ImageUtils.setSharePreferences(mActivity, "isDebug", isDebug);
    }


    // 解决重写onActivityResult问题
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        SGLog.i("onActivityResult2");
        // 10027 is the request code used by startPermissionsActivity. Result PERMISSIONS_DENIED
        // means the permissions were refused, and the game activity is then finished.
        if (requestCode == 10027 && resultCode == SGCheckPermissionsActivity.PERMISSIONS_DENIED) {//拒绝权限
            SGLog.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_DENIED to finish activity");
            activity.finish();
        } else if (requestCode == 10027 && resultCode == SGCheckPermissionsActivity.PERMISSIONS_GRANTED) {//同意权限
            SGLog.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_GRANTED to finish activity");
            if (listener != null) {
                //权限已经有了
                listener.onPermissionsResult(-270);
                // 初始化
                SGConnectSDK.getInstance().initSDK(activity, listener);
            }
        }

        // Forwarded for every request code, including 10027.
        SGConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 启动权限申请界面
     *
     * @param activity
     */
    public void startPermissionsActivity(final Activity activity) {
        SGLog.i("startPermissionsActivity3");
        // The result arrives through the four-argument onActivityResult, under request code 10027.
        SGCheckPermissionsActivity.startActivityForResult(activity, 10027, PERMISSIONS);
    }

    /**
     * 关闭Android P非SDK接口警告弹窗
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null, new Object[0]);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This activity-callback version only forwards to UPPaySDK. The permission result is handled
     * by the four-argument overload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UPPaySDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty; this object takes no action on these events, and the same holds for the other
     * empty callbacks below.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onSGRequestFinished(String flag, Object object) {
        // The reply is parsed from object.toString() as JSON. Any parse error or missing field is
        // printed and swallowed, so a bad reply does nothing, and a non-zero code is ignored.
        if (flag.equals("flagGetMinorGameTime")) {
            try {
                JSONObject obj = new JSONObject(object.toString());
                int code = obj.getInt("code");
                if (code == 0) {
                    JSONObject data = obj.getJSONObject("data");
                    if (data.getInt("open") == 1) {
                        SGLog.i("GETMINORGAMETIME open");
                        // Example: {"code":0,"data":{"open":1,"seconds":"1800"}} with isRightNow
                        // false calls Util.isInTime(1800, mActivity), while with isRightNow true
                        // it calls Util.fcmPd.
                        int seconds = Integer.parseInt(data.getString("seconds"));
                        if (isRightNow) {
                            Util.fcmPd(seconds, mActivity);
                        } else {
                            Util.isInTime(seconds, mActivity);
                        }
                    } else {
                        SGLog.i("GETMINORGAMETIME close");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (flag.equals("flagLoginToken")) {
            // 极光token结果回调
            try {
                JSONObject obj = new JSONObject(object.toString());
                int code = obj.getInt("code");
                // loginSuccess runs before the result is reported, so the SDK is handed whatever
                // session loginSuccess left in gSessionObj. Any other code goes to loginFail, and
                // flags other than the two handled here are ignored.
                if (code == 0) {
                    SGLoginControl.getInstance().loginSuccess(mActivity, obj, null, null);
                    SGLog.i("本机号码一键登录成功");
                    SGSDK.getInstance().onLoginResult(SGBaseInfo.gSessionObj);
                } else {
                    SGLoginControl.getInstance().loginFail(mActivity, obj);
                    SGLog.i("手机号码一键登录失败！");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCreate(Bundle var) {

    }

}
