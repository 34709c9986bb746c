/*
 * Provides one facade that a host game activity calls for SDK init, permissions, login, payment,
 * logout, exit, data reporting and lifecycle forwarding. Most calls test
 * SGOtherChannelApi.getKey(): when it is 1 the request goes to SGChannelAPI, SGControlCenter or
 * SGConnectSDK, and otherwise it goes to SGOtherChannelApi. Some lifecycle hooks call SGConnectSDK
 * every time and also SGOtherChannelApi when the key is not 1. Work on an activity is posted
 * through runUiThread, so those methods can return before it runs. Two pieces of state are shared
 * across calls: the activity saved by initSgSDK and read by onPause, onResume and isDebugModel,
 * and the static listener saved by checkPermissions, which onActivityResult uses after the
 * permission screen returns with request code 10027.
 */
package com.zentavo.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zentavo.game.sdk.SGPayParams;
import com.zentavo.game.sdk.SGSDK;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.game.sdk.verify.SGToken;
import com.zentavo.mobile.activity.SGCheckPermissionsActivity;
import com.zentavo.mobile.floatView.SGNewFloatView;
import com.zentavo.mobile.floatView.onlistener.SGFloatViewOnTouch;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.PermissionsChecker;
import com.zentavo.mobile.utils.SGChannels;
import com.zentavo.mobile.utils.SGUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Process-wide singleton held in commplatform; the constructor is private, so callers reach it
 * only through getInstance.
 */
public class SGAPI {


    private static SGAPI commplatform = null;
    /**
     * Returned as is by getVersion and logged with a leading "v" by printVersion, for example
     * "v1.1.0".
     */
    private final String mVersion = "1.1.0";
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;//横屏
    public static final int SCREEN_ORIENTATION_AUTO = 0;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;//竖屏

    /* 所需的全部权限 */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS

    };

    /**
     * Assigned only by checkPermissions and read by onActivityResult once the permission activity
     * returns; being static, a later checkPermissions call replaces the earlier listener.
     */
    public static SGSDKCallBack listener;

    /**
     * Rebuilt for the given activity on every checkPermissions call, so it always checks against
     * the most recent activity.
     */
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    /**
     * Assigned only inside the runnable posted by initSgSDK, so it stays null until that runnable
     * has run; onPause, onResume and isDebugModel pass it along as it is.
     */
    private Activity mActivity;

    public Activity getmActivity() {
        return mActivity;
    }

    private SGAPI() {

    }

    /**
     * Creates the instance on the first call and returns the same object afterwards; there is no
     * locking around the null check.
     */
    public static SGAPI getInstance() {
        if (commplatform == null) {
            commplatform = new SGAPI();
        }
        return commplatform;
    }

    /**
     * Goes straight to SGControlCenter on the calling thread, with no channel-key check and no
     * registration with SGConnectSDK; Java picks this overload only when the first argument's
     * static type is Context rather than Activity.
     */
    public void logout(Context activity, ZentaVoCallBackListener.OnCallbackListener callbackListener) {
        SGControlCenter.getInstance().logout(activity, callbackListener);
    }

    /**
     * Activity.runOnUiThread runs the runnable at once when already on the UI thread and otherwise
     * posts it, so callers must not assume the work has finished when the method returns.
     */
    private void runUiThread(Activity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * With key 1 the built-in path in initSgSDK is used; any other key hands the whole init to
     * SGOtherChannelApi, and mActivity is then not set here.
     */
    public void initSDK(Activity activity, SGSDKCallBack listener) {
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().initSDK(activity, listener);
            return;
        }
        initSgSDK(activity, listener);
    }

    /**
     * Wraps the caller's listener in an SGSDKCallBack whose overrides call the base method first
     * and then forward to that listener; the listener must be non-null because each forwarded
     * callback dereferences it.
     */
    public void initSgSDK(Activity activity, SGSDKCallBack listener) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                SGChannelAPI.getInstance().initSDK(activity, new SGSDKCallBack() {
                    @Override
                    public void onInitResult(int code) {
                        super.onInitResult(code);
                        listener.onInitResult(code);
                    }

                    @Override
                    public void onInitUserPluginResult(int code) {
                        super.onInitUserPluginResult(code);
                        listener.onInitUserPluginResult(code);
                    }

                    @Override
                    public void onLogoutResult(int code) {
                        super.onLogoutResult(code);
                        listener.onLogoutResult(code);
                        // After the logout result is forwarded, any running popup task is closed
                        // and the float view is dismissed, so no logged-in UI is left on screen.
                        SGControlCenter.getInstance().closeIfThePopupTaskIsRunning();
                        SGNewFloatView.getInstance().dismiss();

                    }

                    @Override
                    public void onExit() {
                        super.onExit();
                        listener.onExit();
                    }

                    @Override
                    public void onLoginResult(SGToken token) {
                        super.onLoginResult(token);
                        listener.onLoginResult(token);
                    }

                    @Override
                    public void onPayResult(int code) {
                        super.onPayResult(code);
                        listener.onPayResult(code);
                    }

                    @Override
                    public void onLoginCancel() {
                        super.onLoginCancel();
                        listener.onLoginCancel();
                    }

                    @Override
                    public void onPermissionsResult(int code) {
                        super.onPermissionsResult(code);
                        listener.onPermissionsResult(code);
                    }

                    @Override
                    public void onRealNameResult() {
                        super.onRealNameResult();
                        listener.onRealNameResult();
                    }
                });

            }
        });

    }


    /**
     * 动态获取权限，缺少权限时进入权限配置页面
     */
    public void checkPermissions(Activity activity, SGSDKCallBack sgsdkCallBack) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                SGLog.i("checkPermissions");
                mPermissionsChecker = new PermissionsChecker(activity);
                // The listener is stored before the check so that onActivityResult can report to
                // it after the permission activity finishes.
                listener = sgsdkCallBack;
                // 缺少权限时, 进入权限配置页面
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    startPermissionsActivity(activity);
                } else {
                    // -280 means nothing was missing; onActivityResult reports -270 after a grant,
                    // so the two codes tell the caller which path was taken. On this path no init
                    // is started here.
                    listener.onPermissionsResult(-280);
                }
            }
        });


    }

    public void setScreenOrientation(int direction) {
        SGControlCenter.getInstance().setScreenOrientation(direction);
    }

    /**
     * Answers from SGControlCenter on the calling thread without any channel-key check.
     */
    public boolean isLogined(Context activity) {
        return SGControlCenter.getInstance().isLogin(activity);
    }

    /**
     * Calls the same SGControlCenter.getAccount as getAccount below, so both methods return the
     * same value.
     */
    public String getAccountName(Context activity) {
        return SGControlCenter.getInstance().getAccount(activity);
    }

    /**
     * 支付
     *
     * @param activity
     * @param payParams
     */

    public void pay(Activity activity, SGPayParams payParams) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {

                // Key 1 sends the order to SGChannelAPI; any other key sends the same params to
                // SGOtherChannelApi.
                if (SGOtherChannelApi.getKey() == 1) {
                    SGChannelAPI.getInstance().pay(activity, payParams);
                } else {
                    SGOtherChannelApi.getInstance().pay(activity, payParams);
                }

            }
        });
    }

    /**
     * 设置退出平台监听
     */
    public void setOnExitPlatform(ZentaVoCallBackListener.OnExitPlatformListener onExitPlatformListener) {
        SGControlCenter.getInstance().setOnExitPlatform(onExitPlatformListener);
    }

    /**
     * The listener is registered with SGConnectSDK before the branch, so it is set on both paths,
     * but SGOtherChannelApi.logout receives only the activity.
     */
    public void logout(Activity activity, ZentaVoCallBackListener.OnCallbackListener listener) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                SGConnectSDK.getInstance().setLogOutListener(listener);
                if (SGOtherChannelApi.getKey() == 1) {
                    SGChannelAPI.getInstance().logout(activity, listener);
                } else {
                    SGOtherChannelApi.getInstance().logout(activity);
                }

            }
        });
    }

    /**
     * 用于登录界面
     */
    public void login(Activity activity) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                if (SGOtherChannelApi.getKey() == 1) {
                    SGChannelAPI.getInstance().login(activity);
                } else {
                    SGOtherChannelApi.getInstance().login(activity);
                }

            }
        });
    }


    /**
     * 登出，用于退出当前账号
     */
    public void logout(Activity activity) {
        // Unlike the other logout overloads, this one does not branch on the channel key and
        // always goes through SGConnectSDK.sdkLogout.
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {

                SGConnectSDK.getInstance().sdkLogout(activity);

            }
        });
    }

    /**
     * 退出游戏调用
     */
    public void exit(Activity activity) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                // Key 1 exits through SGChannelAPI; any other key exits through SGOtherChannelApi.
                if (SGOtherChannelApi.getKey() == 1) {
                    SGChannelAPI.getInstance().exit(activity);
                } else {
                    SGOtherChannelApi.getInstance().exit(activity);
                }

            }
        });
    }

    /*
     * 获取登录账号信息
     */
    public String getAccount(Context activity) {
        return SGControlCenter.getInstance().getAccount(activity);
    }


    /**
     * 设置切换账号之后是否重启
     */
    public void setRestartWhenSwitchAccount(boolean restart) {
        // Only stored in SGControlCenter; whether a restart happens on account switch is decided
        // there.
        SGControlCenter.getInstance().setRestartSwitchAccount(restart);
    }

    public String getSessionId(Context activity) {
        return SGControlCenter.getInstance().getSessionId(activity);
    }

    public String getUid() {
        return SGControlCenter.getInstance().getUserID();
    }

    public void setRegisterListener(ZentaVoCallBackListener.OnCallbackListener listener) {
        SGControlCenter.getInstance().setRegisterListener(listener);
    }

    public void onAppCreate(Application application) {
        // The install time is written in seconds since the epoch only while the stored value is 0,
        // so the first launch time is kept on later launches.
        if (ImageUtils.getLongKeyForValue(application, "installTime") == 0) {
            ImageUtils.setSharePreferences(application, "installTime", System.currentTimeMillis() / 1000);
        }

        if (ImageUtils.getLongKeyForValue(application, "installTime") == 0) {
            ImageUtils.setSharePreferences(application, "installTime", System.currentTimeMillis() / 1000);
        }
        // SGSDK is always told about app creation; SGOtherChannelApi is told as well only when the
        // key is not 1.
        SGSDK.getInstance().onAppCreate(application);
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onAppCreate(application);
        }
    }

    /**
     * Forwards only to SGSDK; no channel-key branch is applied here.
     */
    public void onAppAttachBaseContext(Application application, Context base) {
        SGSDK.getInstance().onAppAttachBaseContext(application, base);
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        SGSDK.getInstance().onAppConfigurationChanged(application, newConfig);
    }

    public void onCreate(Bundle bundle) {
        // Passes a fixed code to the float view hint; onResume passes the same code and onPause
        // passes MSG_HIDE.
        SGFloatViewOnTouch.getInstance().isFloatHint(false, SGFloatViewOnTouch.MSG_SHOW);
        // SGConnectSDK receives each lifecycle event; SGOtherChannelApi receives it as well only
        // when the key is not 1, and the same pattern holds for onStart through onRestart.
        SGConnectSDK.getInstance().onCreate(bundle);
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onCreate(bundle);
        }
        SGLog.i("生命周期：：SGAPI.onCreate");

    }

    public void onStart() {
        SGConnectSDK.getInstance().onStart();
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onStart();
        }
        SGLog.i("生命周期：：SGAPI.onStart");

    }

    public void onPause() {
        // recordOnPause runs only when SGUtils reports the "recordOnPause" switch open for
        // mActivity, which comes from initSgSDK.
        if (SGUtils.getInstance().isOpen(mActivity, "recordOnPause")) {
            SGChannels.getInstance(mActivity).recordOnPause();
        }
        SGFloatViewOnTouch.getInstance().isFloatHint(false, SGFloatViewOnTouch.MSG_HIDE);
        SGConnectSDK.getInstance().onPause();
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onPause();
        }
        SGLog.i("生命周期：：SGAPI.onPause");

    }

    public void onResume() {
        // onResultInit runs only when the "onResultInit" switch is open for mActivity, the
        // activity saved by initSgSDK.
        if (SGUtils.getInstance().isOpen(mActivity, "onResultInit")) {
            SGChannels.getInstance(mActivity).onResultInit();
        }
        SGFloatViewOnTouch.getInstance().isFloatHint(false, SGFloatViewOnTouch.MSG_SHOW);
        SGConnectSDK.getInstance().onResume();
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onResume();
        }

    }

    public void onNewIntent(Intent intent) {
        SGConnectSDK.getInstance().onNewIntent(intent);
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onNewIntent(intent);
        }
        SGLog.i("生命周期：：SGAPI.onNewIntent");
    }

    public void onStop() {
        SGConnectSDK.getInstance().onStop();
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onStop();
        }

        SGLog.i("生命周期：：SGAPI.onStop");
    }

    public void onDestroy() {
        SGConnectSDK.getInstance().onDestroy();
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onDestroy();
        }
        SGLog.i("生命周期：：SGAPI.onDestroy");

    }

    public void onRestart() {
        SGConnectSDK.getInstance().onRestart();
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onRestart();
        }
        SGLog.i("生命周期：：SGAPI.onRestart");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes go only to SGConnectSDK; SGOtherChannelApi is not called here
        // whatever the key.
        SGConnectSDK.getInstance().onConfigurationChanged(newConfig);
        SGLog.i("生命周期：：SGAPI.onConfigurationChanged");
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saved state is passed only to SGConnectSDK, with no channel-key check.
        SGConnectSDK.getInstance().onSaveInstanceState(outState);
        SGLog.i("生命周期：：SGAPI.onSaveInstanceState");
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data, final Activity activity) {

        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                SGLog.i("onActivityResult1");
                // 10027 is the request code passed in startPermissionsActivity; PERMISSIONS_DENIED
                // and PERMISSIONS_GRANTED are the denied and granted results. Denied finishes the
                // host activity; granted reports -270 and then starts SDK init with the listener
                // saved by checkPermissions.
                if (requestCode == 10027) {
                    if (resultCode == SGCheckPermissionsActivity.PERMISSIONS_DENIED) {
                        SGLog.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_DENIED to finish activity");
                        activity.finish();
                    } else if (resultCode == SGCheckPermissionsActivity.PERMISSIONS_GRANTED) {
                        SGLog.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_GRANTED to finish activity");
                        // The listener is null if checkPermissions never ran in this process; in
                        // that case neither the -270 result nor SDK init happens.
                        if (listener != null) {
                            SGLog.i("listener不为空");
                            listener.onPermissionsResult(-270);
                            SGConnectSDK.getInstance().initSDK(activity, listener);
                        } else {
                            SGLog.i("listener为空");
                        }

                    }
                }
                // Every result, including 10027, is then passed to both SGConnectSDK and
                // SGOtherChannelApi, with no channel-key check, unlike the lifecycle hooks.
                SGConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
                SGOtherChannelApi.getInstance().onActivityResult(requestCode, resultCode, data);
                SGLog.i("生命周期：：SGAPI.onActivityResult");
            }
        });
    }

    public void startPermissionsActivity(Activity activity) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                SGLog.i("startPermissionsActivity2");
                // Request code 10027 must match the check in onActivityResult, or a grant or
                // denial would not be acted on.
                SGCheckPermissionsActivity.startActivityForResult(activity, 10027, PERMISSIONS);
            }
        });

    }

    /*
     * 动态获取权限结束
     */

    /*
     * 上报数据接口开始
     */

    public void submitExtendData(Activity activity, SGUserExtraData extraData) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                // SGChannelAPI always receives the data; when the key is not 1, SGOtherChannelApi
                // receives the same object too, so both report it.
                SGChannelAPI.getInstance().submitExtendData(activity, extraData);
                if (SGOtherChannelApi.getKey() != 1) {
                    SGOtherChannelApi.getInstance().submitExtendData(activity, extraData);
                }
            }
        });

    }

    public void savePlatformType(Activity activity) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                // A missing or zero ZENTAVO_CHANNELID meta-data value falls back to channel 1;
                // for example, 0 is stored as 1 and 7 is stored as 7.
                int channelID = SGHttpUtils.getIntFromMateData(activity, "ZENTAVO_CHANNELID") == 0 ? 1 : SGHttpUtils.getIntFromMateData(activity, "ZENTAVO_CHANNELID");
                // Stored as an int under "zentavo_login_platformType", which getPlatformType reads
                // back.
                ImageUtils.setSharePreferences(activity, "zentavo_login_platformType", channelID);
            }
        });

    }

    public String getPlatformType(Activity activity) {
        // Converts the stored int to its decimal string, so a stored 7 is returned as "7".
        int intKeyForValueh = ImageUtils.getIntKeyForValue(activity, "zentavo_login_platformType");
        return intKeyForValueh + "";
    }

    /**
     * 获取 SDK 版本号
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * 打印版本信息测试代码
     */
    public void printVersion() {
        SGLog.i("version", "v" + mVersion);
    }

    //保存调试模式开关
    public void isDebugModel(boolean isDebugModel) {
        // Written with mActivity, so this relies on initSgSDK having already saved the activity.
        ImageUtils.setSharePreferences(mActivity, "isDebug", isDebugModel);
    }

    // 通过反射关闭 Android P 上的隐藏 API 警告弹窗
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor localConstructor = aClass.getDeclaredConstructor(String.class);
            localConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
