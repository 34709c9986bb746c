/*
 * Wraps the account calls of UserService and keeps the client's login state in one lazily created
 * instance. Every server answer is turned into a callback delivery under the caller's flag. A
 * successful login goes through loginSuccess, which puts a LoginReturn into SGBaseInfo.gSessionObj
 * and writes the token, the user name, the login flags and, when known, the password to shared
 * preferences through ImageUtils. doAutomaticLogin later reads that saved loginToken back, and
 * changePassword, bindPhone and trueName update the stored password or the shared session in
 * place. After each login, uploadInfo reports in the background and records whether a retry is
 * due, while startLogoutThread clears the login flags.
 */
package com.zentavo.mobile;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.SGUtils;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.model.CommenHttpResult;
import com.zentavo.sdk.net.model.LoginReturn;
import com.zentavo.sdk.net.service.UserService;

import org.json.JSONObject;

/**
 * 登录、注册、登出与账号安全。
 * 请求在调用线程同步执行（start*Thread 自己进线程池），结果回到主线程交给 callback：
 * 登录类接口给原始响应文本，账号安全类接口给 CommenHttpResult（网络失败时为 null）。
 */
public class SGLoginControl {

    private static SGLoginControl instance;

    private SGLoginControl() {
    }

    public static SGLoginControl getInstance() {
        if (instance == null) {
            instance = new SGLoginControl();
        }
        return instance;
    }

    /**
     * Delivers the raw answer of secondsForMinor. If the call throws, the failure is only logged
     * and the callback receives nothing at all.
     */
    public void getMinorGameTime(Context context, String flag, SGRequestCallback callback) {
        try {
            SGRequestCallback.deliverOnMainThread(callback, flag, UserService.getInstance().secondsForMinor(context));
        } catch (Exception e) {
            SGLog.e("getMinorGameTime failed: " + e.getMessage());
        }
    }

    /**
     * 本机号码一键登录：把认证 token 交给服务器换取会话
     */
    public void uploadJGLoginToken(Activity activity, String jgToken, String flag, SGRequestCallback callback) {
        try {
            SGRequestCallback.deliverOnMainThread(callback, flag, UserService.getInstance().jgLogin(activity, jgToken));
        } catch (Exception e) {
            SGLog.e("JGLogin failed: " + e.getMessage());
            // On failure the callback still fires, with null, so the caller can tell a failed
            // request from a server answer.
            SGRequestCallback.deliverOnMainThread(callback, flag, null);
        }
    }

    /**
     * 用上次登录保存的 token 自动登录
     */
    public void doAutomaticLogin(Context context, String account, String flag, SGRequestCallback callback) {
        try {
            // Sends the loginToken that loginSuccess stored together with the given account.
            SGRequestCallback.deliverOnMainThread(callback, flag, UserService.getInstance().autoLogin(context, account,
                    ImageUtils.getStringKeyForValue(context, "loginToken")));
        } catch (Exception e) {
            SGLog.e("autoLogin failed: " + e.getMessage());
            SGRequestCallback.deliverOnMainThread(callback, flag, null);
        }
    }

    /**
     * 用登录响应建立会话并保存登录信息
     *
     * @param account  账号密码登录时的账号，其他方式为 null
     * @param password 账号密码登录时的密码，其他方式为 null
     */
    public void loginSuccess(Context context, JSONObject object, String account, String password) {
        // Without a data object nothing is stored, and gSessionObj keeps its previous value.
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            SGLog.e("login response without data: " + object);
            return;
        }
        LoginReturn session = new LoginReturn();
        // optString returns "" for a missing key, so uname is never null and the equals check
        // further down cannot throw.
        session.setUid(data.optString("uid"));
        session.setUname(data.optString("uname"));
        session.setToken(data.optString("token"));
        session.setAge(data.optInt("age"));
        // A bind_phone of 1 gives "1". A 0, any other number, or a missing key (for which optInt
        // gives 0) all give "0".
        session.setBindPhone(data.optInt("bind_phone") == 1 ? "1" : "0");
        // Published as the shared session; bindPhone and trueName later modify this same object.
        SGBaseInfo.gSessionObj = session;

        // Read before the writes below overwrite it, so the check at the end compares the new user
        // with the previous one.
        String lastUserName = ImageUtils.getStringKeyForValue(context, "loginUserName");
        ImageUtils.setSharePreferences(context, "loginToken", session.getToken());
        ImageUtils.setSharePreferences(context, "loginUserName", session.getUname());
        ImageUtils.setSharePreferences(context, "zentavo_account", session.getUname());
        ImageUtils.setSharePreferences(context, "zentavo_login", true);
        ImageUtils.setSharePreferences(context, "isLogout", false);
        // Example: a one-click login as user B after user A empties loginPassword, while a repeat
        // one-click login as A keeps A's saved password. In the else branch only loginPassword is
        // cleared; zentavo_password keeps its value.
        if (password != null) {
            ImageUtils.setSharePreferences(context, "loginPassword", password);
            ImageUtils.setSharePreferences(context, "zentavo_password", password);
        } else if (!session.getUname().equals(lastUserName)) {
            // 换了账号且不知道密码，不能沿用上一个账号的密码
            ImageUtils.setSharePreferences(context, "loginPassword", "");
        }
        SGLog.i("login success: " + session);
        // Returns at once, because uploadInfo does its work on the thread pool.
        uploadInfo(context);
    }

    public void loginFail(Context context, JSONObject object) {
        SGLog.e("login fail: " + object);
        String msg = object.optString("msg");
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.toastShow(context, msg);
        }
    }

    /**
     * 上报设备与版本信息；失败时记下 zentavo_is_upload，下次初始化时重试
     */
    public void uploadInfo(final Context context) {
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean uploaded = false;
                try {
                    // Counts as uploaded only when the answer parses and its code is 0. A missing
                    // code defaults to -1, and a thrown exception leaves uploaded false.
                    uploaded = new JSONObject(UserService.getInstance().versionUpdate(context)).optInt("code", -1) == 0;
                } catch (Exception e) {
                    SGLog.e("uploadInfo failed: " + e.getMessage());
                }
                // Stores the inverse of uploaded: true means a retry is still due, so a successful
                // upload clears the flag.
                ImageUtils.setSharePreferences(context, "zentavo_is_upload", !uploaded);
            }
        });
    }

    /**
     * 通知服务器注销当前会话，然后以 -81（注销成功）回调 mLogoutListener
     */
    public void startLogoutThread(final Context context) {
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The logout answer is only logged, and the local state below is changed
                    // whatever it says.
                    SGLog.i("unLogin: " + UserService.getInstance().logout(context));
                } catch (Exception e) {
                    SGLog.e("unLogin failed: " + e.getMessage());
                }
                // 服务器不可达或会话已失效时本地同样退出
                ImageUtils.setSharePreferences(context, "isLogout", true);
                ImageUtils.setSharePreferences(context, "zentavo_login", false);
                // Called directly on the pool thread, not on the main thread.
                if (ZentaVoCallBackListener.mLogoutListener != null) {
                    ZentaVoCallBackListener.mLogoutListener.callback(ZentaVoCallBackListener.OnLoginProcessListener.LOGOUT_SUCCESS);
                }
            }
        });
    }

    /**
     * 账号密码登录，成功后通知 mOnLoginProcessListener（code 0）
     */
    public void startLoginThread(final Context context, final String username, final String password) {
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(UserService.getInstance().login(context, username, password));
                    // A missing code defaults to -1, so the answer is treated as a failure and
                    // goes to loginFail.
                    if (object.optInt("code", -1) == 0) {
                        // Runs before the listener is told, so gSessionObj is already set when
                        // message 0 arrives, provided the answer had data.
                        loginSuccess(context, object, username, password);
                        if (ZentaVoCallBackListener.mOnLoginProcessListener != null) {
                            // Message 0 is sent only here. A non-zero code or an exception sends
                            // nothing to this listener.
                            ZentaVoCallBackListener.mOnLoginProcessListener.sendEmptyMessage(0);
                        }
                    } else {
                        loginFail(context, object);
                    }
                } catch (Exception e) {
                    // A network or parse failure is only logged: no toast is shown and no listener
                    // is told.
                    SGLog.e("login failed: " + e.getMessage());
                }
            }
        });
    }

    public void doRegister(Context context, String username, String password, String flag, SGRequestCallback callback) {
        String raw = null;
        try {
            raw = UserService.getInstance().register(context, username, password);
        } catch (Exception e) {
            SGLog.e("register failed: " + e.getMessage());
        }
        // raw stays null when register threw, and toResult then gives null as well.
        CommenHttpResult result = toResult(raw);
        if (result != null && result.getCode() == 0) {
            // isCelueOpen is called with 2 only when isOpen reports the isUploadReg switch as on.
            if (SGUtils.getInstance().isOpen(context, "isUploadReg")) {
                SGUtils.getInstance().isCelueOpen(context, 2);
            }
            if (ZentaVoCallBackListener.mRegisterListener != null) {
                // mRegisterListener is told on the calling thread, before the callback is
                // delivered to the UI.
                ZentaVoCallBackListener.mRegisterListener.callback(0);
            }
        }
        // Delivery always happens, with a null result when the request failed.
        SGRequestCallback.deliverOnMainThread(callback, flag, result);
    }

    public void getBindPhoneCode(Context context, String phone, String flag, SGRequestCallback callback) {
        String raw = null;
        try {
            raw = UserService.getInstance().bindPhoneCode(context, phone);
        } catch (Exception e) {
            SGLog.e("bindPhoneCode failed: " + e.getMessage());
        }
        SGRequestCallback.deliverOnMainThread(callback, flag, toResult(raw));
    }

    public void bindPhone(Context context, String phone, String code, String flag, SGRequestCallback callback) {
        String raw = null;
        try {
            raw = UserService.getInstance().bindPhone(context, phone, code);
        } catch (Exception e) {
            SGLog.e("bindPhone failed: " + e.getMessage());
        }
        CommenHttpResult result = toResult(raw);
        // Updates the in-memory session without a new login; the stored preferences are not
        // touched.
        if (result != null && result.getCode() == 0 && SGBaseInfo.gSessionObj != null) {
            SGBaseInfo.gSessionObj.setBindPhone("1");
        }
        SGRequestCallback.deliverOnMainThread(callback, flag, result);
    }

    public void changePassword(Context context, String oldPwd, String newPwd, String flag, SGRequestCallback callback) {
        String raw = null;
        try {
            raw = UserService.getInstance().changePassword(context, oldPwd, newPwd);
        } catch (Exception e) {
            SGLog.e("changePassword failed: " + e.getMessage());
        }
        CommenHttpResult result = toResult(raw);
        if (result != null && result.getCode() == 0) {
            // newPwd is saved under both keys only on code 0, so a failed change keeps the old
            // saved password.
            ImageUtils.setSharePreferences(context, "loginPassword", newPwd);
            ImageUtils.setSharePreferences(context, "zentavo_password", newPwd);
        }
        SGRequestCallback.deliverOnMainThread(callback, flag, result);
    }

    /**
     * 实名认证，成功后会话的年龄取自响应 data.age
     */
    public void trueName(Context context, String realName, String idCard, String flag, SGRequestCallback callback) {
        String raw = null;
        try {
            raw = UserService.getInstance().trueName(context, realName, idCard);
        } catch (Exception e) {
            SGLog.e("trueName failed: " + e.getMessage());
        }
        CommenHttpResult result = toResult(raw);
        // When data is missing or no session exists, the age stays unchanged. A data object
        // without an age sets it to 0, because optInt returns 0.
        if (result != null && result.getCode() == 0 && result.getData() != null && SGBaseInfo.gSessionObj != null) {
            SGBaseInfo.gSessionObj.setAge(result.getData().optInt("age"));
        }
        SGRequestCallback.deliverOnMainThread(callback, flag, result);
    }

    /**
     * 找回密码：向手机发送验证码
     */
    public void doFindPasswordCode(Context context, String account, String phone, String flag, SGRequestCallback callback) {
        String raw = null;
        try {
            raw = UserService.getInstance().passwordPhoneCode(context, account, phone);
        } catch (Exception e) {
            SGLog.e("passwordPhoneCode failed: " + e.getMessage());
        }
        SGRequestCallback.deliverOnMainThread(callback, flag, toResult(raw));
    }

    /**
     * 找回密码：查询手机号绑定的账号（data.username）
     */
    public void stepFindPassword2(Context context, String phone, String flag, SGRequestCallback callback) {
        String raw = null;
        try {
            raw = UserService.getInstance().phoneBindUsername(context, phone);
        } catch (Exception e) {
            SGLog.e("getPhoneBindUsername failed: " + e.getMessage());
        }
        SGRequestCallback.deliverOnMainThread(callback, flag, toResult(raw));
    }

    /**
     * 找回密码：凭手机验证码设置新密码
     */
    public void findPwdAndChangePwd(Context context, String account, String phone, String code, String flag, String newPwd, SGRequestCallback callback) {
        String raw = null;
        try {
            raw = UserService.getInstance().passwordPhoneSetNew(context, account, phone, code, newPwd);
        } catch (Exception e) {
            SGLog.e("passwordPhoneSetNew failed: " + e.getMessage());
        }
        SGRequestCallback.deliverOnMainThread(callback, flag, toResult(raw));
    }

    /**
     * A null raw stays null, so callers can tell a failed request from an answer with a non-zero
     * code.
     */
    private static CommenHttpResult toResult(String raw) {
        return raw == null ? null : new CommenHttpResult(raw);
    }

    /**
     * 在主线程回调（已在主线程时直接回调）
     */}
