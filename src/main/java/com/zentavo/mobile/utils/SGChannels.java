/*
 * Wraps the AppLog analytics SDK behind one shared instance, whose methods all use the Context
 * most recently given to getInstance, so getInstance must run before init or any record method.
 * init derives the app ID from CommonFunctionUtils.getParams, resolves the channel through
 * getChannel, configures and starts AppLog, then binds a stored user ID and saves the channel back
 * through ImageUtils. The record methods turn registration, login and purchase into
 * GameReportHelper events and write progress entries through AnalysisService.logData. onResultInit
 * and recordOnPause forward resume and pause to AppLog. The isUpload methods are plain entry
 * points that SGUtils calls once its own time and switch checks have passed.
 */
package com.zentavo.mobile.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.mobile.base.CommonFunctionUtils;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.sdk.net.model.OrderMesDetail;
import com.zentavo.sdk.net.service.AnalysisService;

import java.util.HashMap;

import org.json.JSONObject;

public class SGChannels {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static SGChannels sgChannels = null;

    private static AnalysisService analysisService = null;

    private static Context mContext;

    public static SGChannels getInstance(Context context) {
        if (sgChannels == null) {
            sgChannels = new SGChannels();
        }
        if (analysisService == null) {
            analysisService = new AnalysisService();
        }
        // Assigned on every call, even when the instance already exists, so the last caller's
        // Context is the one every method uses.
        mContext = context;
        return sgChannels;
    }

    public void init() {
        SGLog.i("开始头条初始化操作");

        // The key is either a bare app ID or, in the newer format, a prefix and the app ID joined
        // by @@. For a key of abc@@123 the split gives two parts and the app ID becomes 123; a key
        // without @@ gives one part, so the whole key is kept.
        String ToutiaoKey = CommonFunctionUtils.getParams(mContext);
        String zentavo_appid = ToutiaoKey;

        // 新版key：取@@之后的部分作为appID
        if (!TextUtils.isEmpty(ToutiaoKey)) {
            String[] split = ToutiaoKey.split("@@");
            if (split.length > 1) {
                zentavo_appid = split[1];
            }
        }

        // An empty app ID is only logged; initialization still goes on with it.
        if (TextUtils.isEmpty(zentavo_appid)) {
            SGLog.i("渠道KEY为空！！！！");
        } else {
            SGLog.i("appID：" + zentavo_appid);
        }
        String version = HumeSDK.getVersion();
        // Called for its side effect: it fills the channel field in Constants that the InitConfig
        // below reads, so it has to run before the config is built.
        getChannel();

        SGLog.i("头条channel:" + Constants.toutiaoChannel);
        SGLog.i("头条version:" + version);
        SGLog.i("头条key:" + zentavo_appid);

        InitConfig initConfig = new InitConfig(zentavo_appid, Constants.toutiaoChannel);
        initConfig.setUriConfig(0);
        initConfig.setImeiEnable(false);
        initConfig.setEnablePlay(true);
        initConfig.setAutoTrackEnabled(true);
        initConfig.setAbEnable(true);
        initConfig.setLocalTest(false);

        initConfig.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                SGLog.i("头条Log：" + s);
            }
        });
        initConfig.setAutoStart(true);
        AppLog.setEncryptAndCompress(true); // 加密加压
        AppLog.init(mContext, initConfig);
        // A user ID stored earlier under spfUUID is bound to AppLog right after init; when none is
        // stored, setUserUniqueID is skipped and only a log line is written.
        String spfUUID = ImageUtils.getStringKeyForValue(mContext, "spfUUID");
        if (!TextUtils.isEmpty(spfUUID)) {
            SGLog.i("头条LOG：【uuid】开始设置：" + spfUUID);
            AppLog.setUserUniqueID(spfUUID);
            SGLog.i("头条LOG：【uuid】设置成功");
        } else {
            SGLog.i("头条LOG：【uuid】设置失败，uuid为空");
        }

        SGLog.i("头条初始化操作结束");

        // 将渠道存入sp中
        ImageUtils.setSharePreferences(mContext, "toutiaoChannel", Constants.toutiaoChannel);
    }


    /**
     * The map is final so the worker runnables can read it. The success path records a normal
     * status and logs it before the event is sent; the catch path adds the exception message and
     * an error status, then logs again. Both logData calls run on
     * ZentaVoThreadManager.THREAD_POOL_EXECUTOR, so they never run on the caller's thread.
     */
    public void recordReg() {
        final HashMap<String, String> stringStringHashMap = new HashMap<>();
        try {
            SGLog.i("头条注册上报开始");
            stringStringHashMap.put("status", "正常");
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    new AnalysisService().logData(mContext, false, "头条注册开始", stringStringHashMap.toString());
                }
            });

            // Sends the registration event with method account and success true; only an exception
            // thrown here or earlier in the try reaches the catch block.
            GameReportHelper.onEventRegister("account", true);
            SGLog.i("头条注册上报完成");
        } catch (Exception e) {
            e.printStackTrace();
            stringStringHashMap.put("error", e.getMessage());
            stringStringHashMap.put("status", "异常");
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    new AnalysisService().logData(mContext, false, "头条注册异常", stringStringHashMap.toString());
                }
            });
        }

    }

    /**
     * Resolves the channel once and caches it in Constants. The first call asks HumeSDK and falls
     * back to moren when the result is empty; later calls return the cached value without calling
     * HumeSDK. Because the fallback is cached too, an empty HumeSDK result on the first call keeps
     * moren for as long as the static field lives.
     */
    public String getChannel() {
        String oldChannel = "moren";
        if (TextUtils.isEmpty(Constants.toutiaoChannel)) {
            oldChannel = HumeSDK.getChannel(mContext);
            if (TextUtils.isEmpty(oldChannel)) {
                oldChannel = "moren";
            }
            Constants.toutiaoChannel = oldChannel;
            SGLog.i("第一次获取 getChannel:: " + Constants.toutiaoChannel);
        } else {
            oldChannel = Constants.toutiaoChannel;
            SGLog.i("第二次获取 getChannel:: " + Constants.toutiaoChannel);
        }
        return oldChannel;
    }

    /**
     * Sends a login event with an empty method string and success true; unlike registration and
     * purchase, nothing is written through AnalysisService here.
     */
    public void recordLogin() {
        SGLog.i("头条登陆上报开始");
        GameReportHelper.onEventLogin("", true);
        SGLog.i("头条登陆上报完成");
    }

    /**
     * Reports a completed purchase: it logs a start entry, sends the purchase event with quantity
     * 1, then logs a success entry carrying channel, site ID, order ID and money.
     */
    public void recordPay(OrderMesDetail orderMesDetail) {

        // The value is read using the order ID itself as the key and is passed as the fifth
        // argument of onEventPurchase.
        String payRoleName = ImageUtils.getStringKeyForValue(mContext, orderMesDetail.getOrderid());
        SGLog.i("头条支付上报操作开始");
        new AnalysisService().logData(mContext,true,"toutiao_result","{'userid':" + SGBaseInfo.gSessionObj.getUid() + "，'username':" + SGBaseInfo.gSessionObj.getUname()+ ","  + "'result':" + "'toutiao_pay_upload_begin'}");
        // The amount is parsed from getOrderMoney as an int. A string such as 6.00 throws
        // NumberFormatException, which skips the success entry and propagates to the caller;
        // SGUtils.onUploadPay catches it.
        GameReportHelper.onEventPurchase(orderMesDetail.getGoodsType(), orderMesDetail.getGoodsName(),
                orderMesDetail.getGoodsId(), 1, payRoleName,
                orderMesDetail.getGoodsCurrency(), true, Integer.parseInt(orderMesDetail.getOrderMoney()));

        // The site ID is read only to be included in the success log entry.
        int spfSiteId = ImageUtils.getIntKeyForValue(mContext, "spfSiteId");
        new AnalysisService().logData(mContext, true, "toutiao_result", "{'toutiaoChannel':" + Constants.toutiaoChannel + ",'siteId':" + spfSiteId + "，'orderId':" + orderMesDetail.getOrderid() + "，'money':" + orderMesDetail.getOrderMoney() + "," + "'result':'toutiao_pay_upload_success'}");
        SGLog.i("头条支付上报操作结束");
    }

    /**
     * Forwards resume to AppLog; recordOnPause sends the matching pause.
     */
    public void onResultInit() {
        SGLog.i("头条上报时长开始");
        AppLog.onResume(mContext);
        SGLog.i("头条上报时长结束");
    }

    public void recordCreateRole(SGUserExtraData sgUserExtraData) {
    }

    public void recordOnDestroy() {
    }

    public void recordOnPause() {
        SGLog.i("上报：时长OnPause开始");
        AppLog.onPause(mContext);
        SGLog.i("上报：时长OnPause结束");

    }

    /**
     * Sends a custom event named firstOpen with an empty parameter object.
     */
    public void firstOpen() {
        JSONObject json = new JSONObject();
        AppLog.onEventV3("firstOpen", json);
    }

    public void exitGame() {
        SGLog.i("头条exit");
    }

    public void applicationInit() {

    }

    /**
     * Entry point used by SGUtils.isCelueOpen; it adds no check of its own.
     */
    public void isUploadLogin() {
        recordLogin();
    }

    public void isUploadReg() {
        recordReg();
    }

    /**
     * Tests whether the install is still inside its first seven days. diffTime is now minus
     * installTime minus 604800, so it is negative only inside that window: installTime 1000000 and
     * now 1259200 give -345600 and true, while a positive result gives false. The inputs are
     * logged first, and any exception, such as a missing session object, returns false.
     */
    private boolean isOpen() {
        try {
            long currentTime = System.currentTimeMillis() / 1000;

            long installTime = ImageUtils.getLongKeyForValue(mContext, "installTime");

            // 安装后7天（秒）
            long clearDays = 60 * 60 * 24 * 7;

            long diffTime = (currentTime - installTime - clearDays);
            SGLog.i("" + diffTime + "::间隔时间");

            boolean state = false;
            JSONObject postJson = new JSONObject();
            postJson.put("diffTime", diffTime);
            postJson.put("orderId", ImageUtils.getStringKeyForValue(mContext, "zentavo_orderid"));
            postJson.put("userId", SGBaseInfo.gSessionObj.getUid());

            new AnalysisService().logData(mContext, true, "toutiao_celue", postJson.toString());

            if (diffTime < 0) {
                SGLog.i("策略开关开启");
                state = true;
            } else {
                SGLog.i("策略开关关闭");
                state = false;
            }

            return state;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses a reply of the form code plus data.report. Any code other than 0 returns false
     * without reading data. With code 0 it returns true only when report equals 1 and diffTime,
     * computed as in the method above, is negative. A parse error or a missing key lands in the
     * catch and returns false.
     */
    private boolean isOpen(String isOpen) {
        boolean state = false;
        try {
            JSONObject resultObject = new JSONObject(isOpen);

            int resultCode = resultObject.getInt("code");
            if (resultCode == 0) {
                JSONObject jsonObject = resultObject.getJSONObject("data");

                long currentTime = System.currentTimeMillis() / 1000;

                // 安装后7天（秒）
                long clearDays = 60 * 60 * 24 * 7;
                long installTime = ImageUtils.getLongKeyForValue(mContext, "installTime");

                long diffTime = (currentTime - installTime - clearDays);
                SGLog.i("" + diffTime + "::间隔时间");

                new AnalysisService().logData(mContext, true, "toutiao_result", "{'userid':" + SGBaseInfo.gSessionObj.getUid() + "，'username':" + SGBaseInfo.gSessionObj.getUname()+ "," + "'result':" + "'toutiao_celue：diffTime：" + "" + diffTime +
                        "，report_" + jsonObject.getInt("report") + "'}");


                if (((jsonObject.getInt("report") == 1) && (diffTime < 0))) {
                    SGLog.i("时间策略开关开启");
                    state = true;
                } else {
                    SGLog.i("时间策略开关关闭");
                    state = false;
                }
            }

            return state;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called by SGUtils after its amount check; it forwards straight to recordPay.
     */
    public void isUploadPay(OrderMesDetail orderMesDetail) {
        recordPay(orderMesDetail);
    }

}
