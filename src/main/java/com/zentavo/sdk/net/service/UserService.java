/*
 * Wraps each account endpoint as one blocking call through SystemService.request, using common
 * parameters that carry the session but no role data, and returns the raw reply text. Callers
 * parse that text themselves. Every caller-supplied value is URL-encoded before it is appended,
 * and any failure propagates as an exception.
 */
package com.zentavo.sdk.net.service;

import android.content.Context;
import android.os.Build;

/**
 * 账号接口。全部同步执行，返回服务器响应文本；网络失败、非 200 或空响应时抛出异常。
 * 需要登录的接口靠公共参数里的 uid、username、token 识别当前会话。
 */
public class UserService extends BaseService {

    private static UserService instance;

    /**
     * Creates the shared instance on the first call and reuses it afterwards.
     */
    public static UserService getInstance() {
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }

    /**
     * Each field is encoded, so a password containing & is sent as %26 and cannot start another
     * parameter.
     */
    public String login(Context context, String username, String password) throws Exception {
        return SystemService.request(this, context, false, ZENTAVO_LOGIN_URL,
                "&username=" + SystemService.encode(username) + "&password=" + SystemService.encode(password));
    }

    /**
     * Sends login_token in place of a password; a null token is sent as an empty value.
     */
    public String autoLogin(Context context, String username, String loginToken) throws Exception {
        return SystemService.request(this, context, false, ZENTAVO_AUTOLOGIN_URL,
                "&username=" + SystemService.encode(username) + "&login_token=" + SystemService.encode(loginToken));
    }

    /**
     * @param jgToken 一键登录认证成功后拿到的运营商 token
     */
    public String jgLogin(Context context, String jgToken) throws Exception {
        return SystemService.request(this, context, false, ZENTAVO_JGLOGIN, "&jg_token=" + SystemService.encode(jgToken));
    }

    public String logout(Context context) throws Exception {
        // Sends only the common parameters, whose uid, username and token name the session being
        // ended.
        return SystemService.request(this, context, false, ZENTAVO_LOGOUT_URL, "");
    }

    public String register(Context context, String username, String password) throws Exception {
        // Same field shape as login, sent to the registration endpoint.
        return SystemService.request(this, context, false, ZENTAVO_REG_URL,
                "&username=" + SystemService.encode(username) + "&password=" + SystemService.encode(password));
    }

    public String bindPhoneCode(Context context, String phone) throws Exception {
        // First step of binding: asks for a code for this phone, which bindPhone then sends
        // together with the same phone.
        return SystemService.request(this, context, false, ZENTAVO_BINDPHONECODE_URL, "&phone=" + SystemService.encode(phone));
    }

    public String bindPhone(Context context, String phone, String code) throws Exception {
        return SystemService.request(this, context, false, ZENTAVO_BINDPHONE_URL,
                "&phone=" + SystemService.encode(phone) + "&code=" + SystemService.encode(code));
    }

    public String changePassword(Context context, String oldPwd, String newPwd) throws Exception {
        // Both passwords are sent encoded; nothing here compares them.
        return SystemService.request(this, context, false, ZENTAVO_PASSWORD_URL,
                "&old_password=" + SystemService.encode(oldPwd) + "&new_password=" + SystemService.encode(newPwd));
    }

    public String trueName(Context context, String realName, String idCard) throws Exception {
        // Text is encoded as UTF-8, so each Chinese character in the real name becomes three %XX
        // groups.
        return SystemService.request(this, context, false, ZENTAVO_TRUENAME_URL,
                "&real_name=" + SystemService.encode(realName) + "&id_card=" + SystemService.encode(idCard));
    }

    /**
     * 向账号绑定的手机发送找回密码验证码
     */
    public String passwordPhoneCode(Context context, String username, String phone) throws Exception {
        return SystemService.request(this, context, false, ZENTAVO_PASSWORDPHONECOEDE_URL,
                "&username=" + SystemService.encode(username) + "&phone=" + SystemService.encode(phone));
    }

    /**
     * Second step of recovery: the code from passwordPhoneCode is sent with the same username and
     * phone plus the new password.
     */
    public String passwordPhoneSetNew(Context context, String username, String phone, String code, String newPwd) throws Exception {
        return SystemService.request(this, context, false, ZENTAVO_PASSWORDPHONESETNEW_URL,
                "&username=" + SystemService.encode(username) + "&phone=" + SystemService.encode(phone)
                        + "&code=" + SystemService.encode(code) + "&new_password=" + SystemService.encode(newPwd));
    }

    public String phoneBindUsername(Context context, String phone) throws Exception {
        return SystemService.request(this, context, false, ZENTAVO_GET_PHONE_BIND_USER, "&phone=" + SystemService.encode(phone));
    }

    public String secondsForMinor(Context context) throws Exception {
        // Takes no extra fields; the session in the common parameters identifies the player.
        return SystemService.request(this, context, false, ZENTAVO_GETSECONDSFORMINOR_URL, "");
    }

    /**
     * 上报本机设备与 SDK 版本信息
     */
    public String versionUpdate(Context context) throws Exception {
        // Brand, model and Android release are read from Build at call time, and each is encoded,
        // so a space in a model name becomes +.
        return SystemService.request(this, context, false, ZENTAVO_VERSIONUPDATE_URL, "&brand=" + SystemService.encode(Build.BRAND)
                + "&model=" + SystemService.encode(Build.MODEL) + "&os_version=" + SystemService.encode(Build.VERSION.RELEASE));
    }
}
