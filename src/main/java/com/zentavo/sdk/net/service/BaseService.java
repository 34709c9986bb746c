/*
 * Base for the SDK's HTTP services. It builds every endpoint URL from two domains read when the
 * class loads, and builds a signed common query string from stored preferences and the current
 * session. It wraps the parent HTTP call so that any `data.token` in a reply is saved into the
 * session and preferences, where later `commonParams` calls read it back. It also provides helpers
 * that turn `{code,msg,data}` replies into a `Response` and fill entities by reflection. A typical
 * flow is `commonParams` (optionally extended with role data), then `callHttpRequestAndResponse`,
 * then `translationResponse` running a `BodyRun` that uses `translationResult`, `hasData` or
 * `jsonFromObject`.
 */
package com.zentavo.sdk.net.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zentavo.game.sdk.SGSDK;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.game.sdk.utils.SGEncryptUtils;
import com.zentavo.mobile.SGOtherChannelApi;
import com.zentavo.mobile.base.CommonFunctionUtils;
import com.zentavo.mobile.base.PhoneBaseInfoHelper;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.sdk.net.HttpCallResult;
import com.zentavo.sdk.net.HttpUtility;
import com.zentavo.sdk.net.context.ApplicationContext;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseService extends HttpUtility {

    /**
     * Shared instance, created lazily by `getInstance`; instances built directly with the
     * constructor are not stored here.
     */
    public static BaseService baseService = null;
    /**
     * Bound to the main looper when the class loads, so runnables posted through it run on the UI
     * thread.
     */
    public static Handler mainHandelr = new Handler(Looper.getMainLooper());

    /**
     * Returns the stored instance, creating and storing one on the first call that finds it null.
     */
    public static BaseService getInstance() {
        if (baseService == null) {
            baseService = new BaseService();
        }
        return baseService;
    }

    public BaseService() {
    }

    /**
     * Both domains are read once during class initialisation, and every URL below is concatenated
     * from them at that moment, so reassigning these public fields later does not change any URL
     * constant.
     */
    public static String ZENTAVO_DOMAIN = SGSDK.getInstance().getDomain();
    public static String ZENTAVO_DOMAIN_STAT = SGSDK.getInstance().getStatDomain();
    protected static String ZENTAVO_REG_URL = ZENTAVO_DOMAIN + "/sdk/user/reg";
    protected static String ZENTAVO_FASTREG_URL = ZENTAVO_DOMAIN + "/sdk/user/fastReg";
    protected static String ZENTAVO_LOGIN_URL = ZENTAVO_DOMAIN + "/sdk/user/login";
    protected static String ZENTAVO_GETSECONDSFORMINOR_URL = ZENTAVO_DOMAIN + "/sdk/game/getSecondsForMinor";
    protected static String ZENTAVO_LOGOUT_URL = ZENTAVO_DOMAIN + "/sdk/user/unLogin";
    protected static String ZENTAVO_BINDPHONECODE_URL = ZENTAVO_DOMAIN + "/sdk/user/bindPhoneCode";
    protected static String ZENTAVO_BINDPHONE_URL = ZENTAVO_DOMAIN + "/sdk/user/bindPhone";
    protected static String ZENTAVO_PASSWORD_URL = ZENTAVO_DOMAIN + "/sdk/user/password";
    protected static String ZENTAVO_PASSWORDPHONECOEDE_URL = ZENTAVO_DOMAIN + "/sdk/user/passwordPhoneCode";
    protected static String ZENTAVO_PASSWORDPHONESETNEW_URL = ZENTAVO_DOMAIN + "/sdk/user/passwordPhoneSetNew";
    protected static String ZENTAVO_TRUENAME_URL = ZENTAVO_DOMAIN + "/sdk/user/trueName";
    protected static String ZENTAVO_ACTIVE_URL = ZENTAVO_DOMAIN + "/sdk/info/active";
    protected static String ZENTAVO_OPEN_SDK_URL = ZENTAVO_DOMAIN + "/sdk/info/openSdk";
    protected static String ZENTAVO_ROLEREPORT_URL = ZENTAVO_DOMAIN + "/sdk/user/roleReport";
    protected static String ZENTAVO_VERSIONUPDATE_URL = ZENTAVO_DOMAIN + "/sdk/info/versionUpdate";
    protected static String ZENTAVO_GETORDERID_URL = ZENTAVO_DOMAIN + "/sdk/pay/getOrderId";
    protected static String ZENTAVO_CHOOSEWAY_URL = ZENTAVO_DOMAIN + "/sdk/pay/chooseWay";
    protected static String ZENTAVO_GETPAYWAY_URL = ZENTAVO_DOMAIN + "/sdk/pay/getNewPayWay";
    protected static String ZENTAVO_THIRD_SDK_SYNC_URL = ZENTAVO_DOMAIN + "/sdk/third_sdk/sync";
    protected static String ZENTAVO_THIRD_SDK_GET_KS_PAY_SIGN = ZENTAVO_DOMAIN + "/sdk/third_sdk/getKsPaySign";

    //支付
    protected static String ZENTAVO_GETORDERINFO_URL = ZENTAVO_DOMAIN + "/sdk/pay/getOrderInfo";
    protected static String ZENTAVO_GETORDERUPREQUITELIST_URL = ZENTAVO_DOMAIN + "/sdk/pay/getOrderUpRequiteList";
    protected static String ZENTAVO_UPDATEORDERUPREQUITE_URL = ZENTAVO_DOMAIN + "/sdk/pay/updateOrderUpRequite";
    protected static String ZENTAVO_MINOR_NOTICE = ZENTAVO_DOMAIN + "/sdk/pay/minorNotice";
    /**
     * Only this log endpoint and the SDK report endpoint use the stat domain; all other URLs use
     * the main domain.
     */
    protected static String ZENTAVO_LOGDATA_URL = ZENTAVO_DOMAIN_STAT + "/api/Log_Data/info";
    protected static String ZENTAVO_GETUNDERAGECONTENT_URL = ZENTAVO_DOMAIN + "/sdk/setting/getUnderAgeContent";
    protected static String ZENTAVO_GETSETTING_URL = ZENTAVO_DOMAIN + "/sdk/setting/getSetting";


    protected static String ZENTAVO_QA_URL = ZENTAVO_DOMAIN + "/sdk/question/getQuestion";//常见问题
    protected static String ZENTAVO_GETNOTICE_URL = ZENTAVO_DOMAIN + "/sdk/notice/getNotice";
    protected static String ZENTAVO_GET_UPDATE_URL = ZENTAVO_DOMAIN + "/sdk/game/getCoerceUpdateSetting";

    protected static String ZENTAVO_GETUSERLOTTERYCONF_URL = ZENTAVO_DOMAIN + "/sdk/setting/getUserLotteryConf";
    protected static String ZENTAVO_HOTUPDATE_URL = ZENTAVO_DOMAIN + "/sdk/setting/hotUpdate";
    //红包
    protected static String ZENTAVO_HONGBAO_SETTING_URL = ZENTAVO_DOMAIN + "/sdk/red/setting";
    protected static String ZENTAVO_HONGBAO_AMOUNT_URL = ZENTAVO_DOMAIN + "/sdk/red/amount";
    protected static String ZENTAVO_HONGBAO_WALLETLIST_URL = ZENTAVO_DOMAIN + "/sdk/red/walletList";
    protected static String ZENTAVO_HONGBAO_SAVEWECHATINFO_URL = ZENTAVO_DOMAIN + "/sdk/red/saveWeChatInfo";
    protected static String ZENTAVO_HONGBAO_USER_URL = ZENTAVO_DOMAIN + "/sdk/red/user";
    protected static String ZENTAVO_HONGBAO_EXCHANGE_URL = ZENTAVO_DOMAIN + "/sdk/red/exchange";
    protected static String ZENTAVO_HONGBAO_ROLE_URL = ZENTAVO_DOMAIN + "/sdk/red/role";

    //登陆相关
    protected static String ZENTAVO_REGPHONECODE_URL = ZENTAVO_DOMAIN + "/sdk/user/regPhoneCode";
    protected static String ZENTAVO_LOGINPHONECODE_URL = ZENTAVO_DOMAIN + "/sdk/user/loginPhoneCode";
    protected static String ZENTAVO_REGPHONE_URL = ZENTAVO_DOMAIN + "/sdk/user/regPhone";
    protected static String ZENTAVO_LOGINPHONE_URL = ZENTAVO_DOMAIN + "/sdk/user/loginPhone";
    protected static String ZENTAVO_AUTOLOGIN_URL = ZENTAVO_DOMAIN + "/sdk/user/autoLogin";

    protected static String ZENTAVO_GET_PHONE_BIND_USER = ZENTAVO_DOMAIN + "/sdk/user/getPhoneBindUsername";

    //代金券
    protected static String ZENTAVO_VOUCHER_GETPUSHCOUPON = ZENTAVO_DOMAIN + "/sdk/coupon/getPushCoupon";
    protected static String ZENTAVO_VOUCHER_GETCOUPONPAY = ZENTAVO_DOMAIN + "/sdk/coupon/getCouponPay";
    protected static String ZENTAVO_VOUCHER_MYCOUPON = ZENTAVO_DOMAIN + "/sdk/coupon/h5MyCoupon";

    protected static String ZENTAVO_FIX_GETURL = ZENTAVO_DOMAIN + "/sdk/setting/testFix";

    protected static String ZENTAVO_JGLOGIN = ZENTAVO_DOMAIN + "/sdk/user/JGLogin";
    protected static String ZENTAVO_THIRD_LOGIN_URL = ZENTAVO_DOMAIN + "/sdk/third_sdk/login";

    //SDK成功回调统计
    protected static String ZENTAVO_SDKREPORT_URL = ZENTAVO_DOMAIN_STAT + "/api/Ads_Report_Sdk_Count/sdkReport";

    protected static String ZENTAVO_AMASS_PAY_SETTING_URL = ZENTAVO_DOMAIN + "/sdk/amass_pay/amassPaySetting";//设置支付方式
    protected static String ZENTAVO_AMASS_GET_AMASS_PAY_SET_URL = ZENTAVO_DOMAIN + "/sdk/amass_pay/getAmassPaySet";//获取支付方式

    protected void transformsException(HttpCallResult result) throws Exception {
        // Any status other than CALLRESULT_OK becomes an exception whose message is the raw
        // response body.
        if (result.state != CALLRESULT_OK) {
            throw new Exception(result.result);
        }
    }

    /**
     * 返回设备UDID
     */
    protected String encryptUDID() throws Exception {
        // Returns the UDID stored on the shared ApplicationContext as it is; no transformation is
        // applied here.
        return ApplicationContext.shareContext().UDID;
    }

    /**
     * Overwritten from the "spfUUID" preference on every `commonParams` call, so it holds the
     * value from the most recent call.
     */
    String uuid = "";
    String angetId = "";
    String siteId = "";

    /**
     * 获取公共参数
     *
     * @param isAddSession 是否附带当前登录会话的uid、用户名和token
     */
    public String commonParams(Context context, boolean isAddSession) throws Exception {
        String SGSDKVersion = CommonFunctionUtils.getSDKVersion(context);
        // Epoch seconds. The same value goes into `time`, `signature` and `sign`, so the server
        // can recompute both hashes from the query.
        long time = System.currentTimeMillis() / 1000;
        String uid = "0";

        // `uid` stays "0" when no session is requested or none exists, and that "0" is also hashed
        // into `signature`.
        if (isAddSession && SGBaseInfo.gSessionObj != null) {
            uid = SGBaseInfo.gSessionObj.getUid();
        }
        uuid = ImageUtils.getStringKeyForValue(context, "spfUUID");
        int angetInt = ImageUtils.getIntKeyForValue(context, "spfAngetId");
        int siteInt = ImageUtils.getIntKeyForValue(context, "spfSiteId");
        // Negative stored ids are clamped to 0 before use, so a stored -1 appears as 0 in both
        // `sign` and the query.
        if (angetInt < 0) {
            angetInt = 0;
        }
        if (siteInt < 0) {
            siteInt = 0;
        }

        // The sign source is concatenated with no separator after the version. For example, appId
        // 12, site 3, version "1.0" and time 100 give "12androidLog_12_3_1.0100" followed by the
        // salt, which is then md5-hashed once.
        String sign = SGBaseInfo.gAppId + "androidLog_" + SGBaseInfo.gAppId + "_" + siteInt + "_" + SGSDKVersion + time + "YOUR_SIGN_SALT";

        // `signature` is md5(md5(md5(appKey) + time) + uid). All values are appended as they are,
        // without URL encoding, so a value containing '&' or '=' changes how `getJSONCommonParams`
        // splits the string.
        String string = "agent_id=" + angetInt + "&site_id=" + siteInt + "&plat_id=" + SGOtherChannelApi.getKey() + "&game_id=" + SGBaseInfo.gAppId +
                "&new_version=" + "2.6.0.8" + "&os=0" + "&device_id=" + PhoneBaseInfoHelper.getUDID(context) + "&uuid=" + uuid + "&versoin=" + CommonFunctionUtils.getVersion(context) + "&package=" + CommonFunctionUtils.getPackageName(context) +
                "&time=" + time + "&uid=" + uid +
                "&sdk_version=" + SGSDKVersion + "&signature=" + SGEncryptUtils.md5(SGEncryptUtils.md5(SGEncryptUtils.md5(SGBaseInfo.gAppKey) + time) + uid) + "&sign=" + SGEncryptUtils.md5(sign);
        // With a session, the session username and token are sent. Otherwise the token that
        // `callHttpRequestAndResponse` saved under "sg_union_token" is sent when it is not empty,
        // so requests made without a session still carry the last token a reply returned.
        if (isAddSession && SGBaseInfo.gSessionObj != null) {
            string += ("&username=" + SGBaseInfo.gSessionObj.getUname() + "&token=" + SGBaseInfo.gSessionObj.getToken());
        } else {
            String token = ImageUtils.getStringKeyForValue(context, "sg_union_token");//联运
            if (!TextUtils.isEmpty(token)) {
                string += "&token=" + token;
            }
        }


        // The regex masks each token value up to the next '&' before logging.
        SGLog.i("请求的公共参数：" + string.replaceAll("token=[^&]*", "token=***"));
        return string;
    }

    /**
     * 转换为json格式
     */
    public String getJSONCommonParams(String params) throws JSONException {
        // Keeps only pairs that split into exactly two parts, and stores every value as a string.
        // `split` drops trailing empty strings, so "uid=0&uuid=" yields {"uid":"0"}: "uuid="
        // splits to one part and is skipped, as is any value containing '='.
        String[] paramsArray = params.split("&");
        JSONObject positiveParams = new JSONObject();
        if (paramsArray.length > 0) {
            for (String str : paramsArray) {
                String[] kvString = str.split("=");
                if (kvString.length == 2) {
                    positiveParams.put(kvString[0], kvString[1]);
                }
            }
        }
        // Masks the token value in the logged JSON.
        SGLog.i("log params ::" + positiveParams.toString().replaceAll("\"token\":\"[^\"]*\"", "\"token\":\"***\""));
        return positiveParams.toString();
    }

    @Override
    public synchronized HttpCallResult callHttpRequestAndResponse(String url, String body, String contentType, HttpMethod method) {
        HttpCallResult result = super.callHttpRequestAndResponse(url, body, contentType, method);
        try {
            JSONObject re = new JSONObject(result.result);
            if (!re.isNull("data")) {
                JSONObject data = re.optJSONObject("data");
                if (data != null) {
                    // A non-null `data.token` from any endpoint refreshes the token. The session
                    // copy is updated and persisted as "loginToken" only when a session exists.
                    if (!data.isNull("token")) {
                        String loginToken = data.optString("token");
                        if (SGBaseInfo.gSessionObj != null) {
                            SGBaseInfo.gSessionObj.setToken(loginToken);
                            ImageUtils.setSharePreferences(SGConnectSDK.getInstance().getMainActivity(), "loginToken", loginToken);
                        }
                        //联运保留token
                        if (SGConnectSDK.getInstance().getMainActivity() != null) {
                            // Saved whenever a main activity exists, independently of the session.
                            // `commonParams` falls back to this value when it is called without a
                            // session.
                            ImageUtils.setSharePreferences(SGConnectSDK.getInstance().getMainActivity(), "sg_union_token", loginToken);//联运
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Accessor for the main-looper handler created when the class loads.
     */
    public static Handler getMainHandelr() {
        return mainHandelr;
    }

    /**
     * 获取绑定角色的信息
     */
    public String getBringRoleInfoCommonParameters(Context mainActivity) throws Exception {
        // Starts from session-aware common params and appends server and role fields read from
        // preferences, unencoded, in the order server_id, role_id, role_name, server_name.
        String commonParameters = commonParams(mainActivity, true);
        String serverName = ImageUtils.getStringKeyForValue(mainActivity, "serverName");
        commonParameters += ("&server_id=" + ImageUtils.getStringKeyForValue(mainActivity, "serverId") +
                "&role_id=" + ImageUtils.getStringKeyForValue(mainActivity, "roleId") +
                "&role_name=" + ImageUtils.getStringKeyForValue(mainActivity, "roleName") +
                "&server_name=" + serverName);

        return commonParameters;
    }

    /**
     * Result holder for one request. It starts as code -1, an empty msg and null data until a
     * parsing callback or `translationResponse` changes it.
     */
    public static class Response {
        int code = -1;
        String msg = "";
        Object data = null;


        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", data=" + data +
                    '}';
        }
    }

    /**
     * 公共的属性填充
     */
    public JSONObject translationResult(Response resp, String jsonObject) throws Exception {
        // Copies `code` and `msg` only when those keys are present; absent keys leave the holder's
        // current values. It throws if the body is not JSON or `code` is not an integer. The
        // parsed object is returned so the caller can read `data`.
        JSONObject result = new JSONObject(jsonObject);
        if (result.has("code")) {
            resp.setCode(result.getInt("code"));
        }
        if (result.has("msg")) {
            resp.setMsg(result.getString("msg"));
        }
        return result;
    }

    /**
     * Returns null when `data` is absent; throws JSONException when `data` is present but is not a
     * JSON object.
     */
    public static JSONObject hasData(JSONObject result) throws JSONException {
        return result.has("data") ? result.getJSONObject("data") : null;
    }

    /**
     * 公共数据对象转化
     */
    public static JSONArray hasDataReturnList(JSONObject result) throws JSONException {
        // Same contract as `hasData`, but for an array: null when `data` is absent, and an
        // exception when `data` is not an array.
        return result.has("data") ? result.getJSONArray("data") : null;
    }

    /**
     * 实体类赋值
     *
     * @param entity 被填充的数据
     */
    public Object jsonFromObject(JSONObject jsonObject, Class cls, Object entity) throws Exception {

        // Walks only the fields declared directly on `cls`, not inherited ones.
        Field[] sessionFields = cls.getDeclaredFields();
        for (int i = 0; i < sessionFields.length; i++) {
            String name = sessionFields[i].getName();
            if (!TextUtils.isEmpty(name) &&
                    jsonObject.has(name)) {
                Object attr = jsonObject.get(name);
                // Looks up the same name on the entity's runtime class, which therefore must
                // declare every matching field, or NoSuchFieldException is thrown. The field must
                // be accessible from here, since `setAccessible` is not called.
                Field sessionField = entity.getClass().getDeclaredField(name);
                // Assigns the raw JSON value, so the field type must accept it; for example, an
                // Integer value into a String field throws IllegalArgumentException and aborts the
                // remaining fields.
                sessionField.set(entity, attr);
            }

        }
        return entity;
    }

    /**
     * Parsing step supplied by each service; it fills a `Response` and may throw to signal a bad
     * body.
     */
    public interface BodyRun {
        void commit() throws Exception;
    }

    /**
     * Runs the parsing callback only for CALLRESULT_OK. A callback failure leaves code untouched,
     * sets data to -1 and replaces msg.
     */
    public static void translationResponse(HttpCallResult result, BodyRun run, Response response) {
        if (result.state == CALLRESULT_OK) {
            try {
                // Usually calls `translationResult` first, so if a later step throws, `code` keeps
                // the server's value. For example, code 0 with data -1 means a reply arrived but
                // could not be parsed.
                run.commit();
            } catch (Exception e) {
                e.printStackTrace();
                response.setData(-1);
                response.setMsg("服务器返回错误");
            }
        } else {
            // Transport failures set `code` to -1 and skip the callback, which separates them from
            // parse failures, where `code` keeps the server's value.
            response.setCode(-1);
            response.setMsg("请求失败");
        }
    }
}
