/*
 * Holds the request plumbing that every service in this package calls. request builds the common
 * parameters, posts them with the endpoint's extra fields, turns failures into exceptions and
 * returns the raw reply. post wraps request in callback form, and encode URL-encodes each value.
 * The public methods are thin endpoint wrappers that differ only in URL, extra fields and whether
 * role data is included.
 */
package com.zentavo.sdk.net.service;

import android.content.Context;

import com.zentavo.mobile.log.SGLog;
import com.zentavo.sdk.net.HttpCallResult;
import com.zentavo.sdk.net.HttpUtility;
import com.zentavo.sdk.net.SGRequestCallback;

import java.net.URLEncoder;

/**
 * 激活、配置、公告、角色上报等系统接口。
 * 每个请求都在调用线程上同步执行，成功时把服务器原始响应文本交给 callback，flag 原样带回。
 */
public class SystemService extends BaseService {

    private static SystemService instance;

    public static SystemService getInstance() {
        if (instance == null) {
            instance = new SystemService();
        }
        return instance;
    }

    public SystemService() {
    }

    /**
     * 请求失败（网络或非 200）时收到失败信息
     */
    public interface ErrorRunnable {
        /**
         * Receives the exception message from post on the calling thread, in place of the success
         * callback.
         */
        void run(String msg);
    }

    public void active(Context context, String packageName, String brandModel, String flag, String channel, SGRequestCallback callback) {
        // Device fields are encoded, so a null brand model becomes an empty value and spaces
        // become +.
        post(this, context, false, ZENTAVO_ACTIVE_URL, "&package_name=" + encode(packageName) + "&brand_model=" + encode(brandModel)
                + "&channel=" + encode(channel), flag, callback, null);
    }

    public void openSdk(Context context, String packageName, String model, String flag, String channel, SGRequestCallback callback, ErrorRunnable errCallBack) {
        post(this, context, false, ZENTAVO_OPEN_SDK_URL, "&package_name=" + encode(packageName) + "&model=" + encode(model)
                + "&channel=" + encode(channel), flag, callback, errCallBack);
    }

    public void getSetting(Context context, String flag, SGRequestCallback callback) {
        // Delegates with no error runnable, so the caller learns nothing of a failure.
        getSetting(context, flag, callback, null);
    }

    public void getSetting(Context context, String flag, SGRequestCallback callback, ErrorRunnable errCallBack) {
        post(this, context, false, ZENTAVO_GETSETTING_URL, "", flag, callback, errCallBack);
    }

    /**
     * uid 就是当前会话的 uid，已在公共参数里
     */
    public void getUserLotteryConf(Context context, String serverId, String roleId, String uid, String flag, SGRequestCallback callback) {
        post(this, context, false, ZENTAVO_GETUSERLOTTERYCONF_URL, "&server_id=" + encode(serverId) + "&role_id=" + encode(roleId), flag, callback, null);
    }

    public void getUnderAgeContent(Context context, String flag, SGRequestCallback callback) {
        post(this, context, false, ZENTAVO_GETUNDERAGECONTENT_URL, "", flag, callback, null);
    }

    public void getUpdateUrl(Context context, String flag, SGRequestCallback callback) {
        post(this, context, false, ZENTAVO_GET_UPDATE_URL, "", flag, callback, null);
    }

    public void getNotice(Context context, String flag, SGRequestCallback callback) {
        // Notice and QA requests use role-aware parameters, unlike the other getters in this
        // class.
        post(this, context, true, ZENTAVO_GETNOTICE_URL, "", flag, callback, null);
    }

    public void getQA(Context context, String flag, SGRequestCallback callback) {
        post(this, context, true, ZENTAVO_QA_URL, "", flag, callback, null);
    }

    /**
     * 角色数据上报，结果以 "flagRoleReport" 回调
     */
    public void upDataToServer(Context context, int dataType, String serverId, String serverName, String roleId, String roleName,
                               String roleLevel, String moneyNum, long power, String vip, String extension, SGRequestCallback callback) {
        // dataType and power are numbers appended without encoding, since their digits need none;
        // every text field goes through encode.
        post(this, context, false, ZENTAVO_ROLEREPORT_URL, "&data_type=" + dataType + "&server_id=" + encode(serverId)
                + "&server_name=" + encode(serverName) + "&role_id=" + encode(roleId) + "&role_name=" + encode(roleName)
                + "&role_level=" + encode(roleLevel) + "&money_num=" + encode(moneyNum) + "&power=" + power
                + "&vip=" + encode(vip) + "&extension=" + encode(extension), "flagRoleReport", callback, null);
    }

    /**
     * 公共参数（withRole 时带角色信息）加上 extra，POST 到 url，成功时在调用线程回调原始响应文本；
     * 失败时不回调，只通知 errCallBack（可为 null）
     */
    static void post(BaseService service, Context context, boolean withRole, String url, String extra, String flag,
                     SGRequestCallback callback, ErrorRunnable errCallBack) {
        String result;
        try {
            result = request(service, context, withRole, url, extra);
        } catch (Exception e) {
            // The log line starts with the flag, for example "flagRoleReport request failed: ...",
            // so each failure can be traced to its request.
            SGLog.e(flag + " request failed: " + e.getMessage());
            if (errCallBack != null) {
                errCallBack.run(e.getMessage());
            }
            // Returning here means callback never sees a failure, so a caller that passes no error
            // runnable gets no signal at all.
            return;
        }
        // Reached only when request returned text, and runs on the same thread as the request.
        callback.onSGRequestFinished(flag, result);
    }

    /**
     * 同步请求，返回响应文本；网络失败、非 200 或空响应时抛出异常
     */
    static String request(BaseService service, Context context, boolean withRole, String url, String extra) throws Exception {
        // withRole picks the role-aware parameters, otherwise the common ones with the session.
        // extra must begin with & for each field; for example, the base plus "&id=7".
        String param = (withRole ? service.getBringRoleInfoCommonParameters(context) : service.commonParams(context, true)) + extra;
        HttpCallResult httpCallResult = service.callHttpRequestAndResponse(url, "utf8", param, HttpUtility.HttpMethod.POST);
        // This is where a failed call becomes an exception, so it has to run before the result is
        // read.
        service.transformsException(httpCallResult);
        // A call that returned no body still counts as a failure, so callers never receive a null
        // string.
        if (httpCallResult.result == null) {
            throw new Exception("empty response");
        }
        return httpCallResult.result;
    }

    static String encode(String value) {
        try {
            // Null becomes an empty string, and URLEncoder writes a space as + and & as %26; for
            // example, "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the field is sent empty; UTF-8 is a charset every Java platform
            // must support.
            return "";
        }
    }
}
