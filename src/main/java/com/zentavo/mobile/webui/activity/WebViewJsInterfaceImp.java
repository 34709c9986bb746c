/*
 * Bridges script in a web page to the native SDK. The page-callable methods build parameter
 * objects from string or JSON arguments and post them as Messages to mHandler. Its handleMessage
 * then makes the matching SGAPI call, or starts SGOnlineActivity, using the stored activity.
 * JavascriptInterface methods run on the WebView's bridge thread, so this hop moves pay, login,
 * logout, extra-data submission and online-page launches onto mHandler's thread. sgRefreshGame
 * posts to the main Looper directly. cpRedSwitch saves a flag, then re-uploads the last entered
 * game data on a pool thread, and the result arrives in onSGRequestFinished.
 */
package com.zentavo.mobile.webui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zentavo.game.sdk.SGPayParams;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.floatView.SGNewFloatView;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.mobile.webui.wk.IWebView;
import com.zentavo.mobile.webui.wk.view.WebViewJsInterface;
import com.zentavo.sdk.net.SGRequestCallback;
import com.zentavo.sdk.net.service.SystemService;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJsInterfaceImp implements WebViewJsInterface, SGRequestCallback {
    /**
     * Message.what codes: each send site pairs a code with the payload type that handleMessage
     * casts msg.obj to, so a code and its payload type must change together.
     */
    private final int SGPAY = 0;
    private final int SGSUBMITEXTENDDATA = 1;
    private final int SGLOGIN = 2;
    private final int SGLOGOUT = 3;
    private final int SGGAMEPLAYERINFO = 4;
    private final int SGAUTOLOGINFAIL = 5;
    private final int SGQQONLINE = 6;
    private final int SG53ONLINE = 7;
    /**
     * Serves as the Context for SDK calls and toasts, and starts SGOnlineActivity; it is held for
     * this object's whole lifetime.
     */
    private Activity activity;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread must have a Looper, and handleMessage runs there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // The page reports a failed automatic login: the user is told, and SDK login is
                // opened again.
                case SGAUTOLOGINFAIL:
                    ToastUtils.toastShow(activity, "登录失败,请重新登录");
                    SGAPI.getInstance().login(activity);
                    break;
                case SGQQONLINE:
                    // SGOnlineActivity opens with the url under the qqUrl extra only when
                    // ImageUtils.isQQClientAvailable passes; otherwise the user only gets a toast.
                    if(ImageUtils.isQQClientAvailable(activity)) {
                        Intent intent = new Intent(activity, SGOnlineActivity.class);
                        intent.putExtra("qqUrl", (String) msg.obj);
                        activity.startActivity(intent);
                    }else{
                        ToastUtils.toastShow(activity, "请安装QQ");
                    }
                    break;
                case SG53ONLINE:
                    // Same target activity, but the url goes under the 53Url extra and no client
                    // check is made.
                    Intent intent = new Intent(activity, SGOnlineActivity.class);
                    intent.putExtra("53Url",(String) msg.obj);
                    activity.startActivity(intent);
                    break;
                case SGPAY:
                    SGAPI.getInstance().pay(activity, (SGPayParams) msg.obj);
                    break;
                case SGSUBMITEXTENDDATA:
                    SGAPI.getInstance().submitExtendData(activity, (SGUserExtraData) msg.obj);
                    break;
                case SGLOGIN:
                    SGLog.i("show h5 login");
                    // Login opens only while the boolean preference SG_COM_PLATFORM_SUCCESS, read
                    // through ImageUtils, is false; when it is true the page gets a toast and a
                    // log line instead.
                    if(!ImageUtils.getStringKeyForBoolValue(activity, "SG_COM_PLATFORM_SUCCESS")) {
                        SGAPI.getInstance().login(activity);
                        SGLog.i("h5 show login dialog success");
                    } else {
                        ToastUtils.toastShow(activity, "show login dialog fail");
                        SGLog.i("h5 show login dialog fail");
                    }
                    break;
                case SGLOGOUT:
                    SGAPI.getInstance().logout(activity);
                    break;
            }
        }
    };
    /**
     * May be null; sgReload checks it before use.
     */
    private IWebView mWebView;

    public WebViewJsInterfaceImp(Activity activity, IWebView mWebView) {
        this.activity = activity;
        this.mWebView = mWebView;
    }

    /**
     * Pays with fixed values (one unit, price 1, 100 coins) and uses the current millisecond time
     * as the extension, so each call differs. It calls SGAPI directly on the calling thread,
     * without going through mHandler.
     */
    @JavascriptInterface
    public void pay(){
        SGPayParams param = new SGPayParams();
        param.setBuyNum(1);
        param.setCoinNum(100);
        param.setExtension(System.currentTimeMillis()+"");
        param.setPrice(1);
        param.setProductId("1");
        param.setProductName("元宝");
        param.setProductDesc("购买100元宝");
        param.setRoleId("1");
        param.setRoleLevel(1);
        param.setRoleName("测试角色名");
        param.setServerId("1");
        param.setServerName("测试");
        param.setVip("vip1");
        SGAPI.getInstance().pay(activity, param);
    }

    /**
     * Numeric fields go through str2Int, so "6.00" becomes 6. Each text field has "" appended, so
     * a null argument becomes the text "null", not null. A bad number is printed, and nothing is
     * posted.
     */
    @Override
    @JavascriptInterface
    public void pay(String buyNum, String coinNum, String extension, String price, String productId, String productName, String productDesc, String roleId, String roleLevel, String roleName, String serverId, String serverName, String vip) {
        try {
            SGPayParams param = new SGPayParams();
            param.setBuyNum(str2Int(buyNum));
            param.setCoinNum(str2Int(coinNum));
            param.setExtension(extension+"");
            param.setPrice(str2Int(price));
            param.setProductId(productId+"");
            param.setProductName(productName+"");
            param.setProductDesc(productDesc+"");
            param.setRoleId(roleId+"");
            param.setRoleLevel(str2Int(roleLevel));
            param.setRoleName(roleName+"");
            param.setServerId(serverId+"");
            param.setServerName(serverName+"");
            param.setVip(vip+"");
            Message msg = new Message();
            msg.what = SGPAY;
            msg.obj = param;
            mHandler.sendMessage(msg);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null gives 0. A string with a dot is parsed as a float and truncated toward zero: "9.99"
     * gives 9 and "-1.5" gives -1, and values past int range clamp in the cast. Any other string
     * goes to Integer.parseInt, so "" or "abc" throws NumberFormatException to the caller.
     */
    private int str2Int(String obj) {
        int retVal = 0;
        if (obj == null)
            return retVal;
        if((obj+"").contains(".")){
            float result = Float.parseFloat(obj);
            retVal = (int)result;
            return retVal;
        }else{
            int result = Integer.parseInt(obj);
            retVal = result;
            return retVal;
        }
    }

    /**
     * Packs the four strings into a GamePlayerInfo and posts it under SGGAMEPLAYERINFO.
     */
    @Override
    @JavascriptInterface
    public void playerInfo(String serverId, String serverName, String roleId, String roleName) {
        GamePlayerInfo gamePlayerInfo = new GamePlayerInfo();
        gamePlayerInfo.setRoleId(serverId);
        gamePlayerInfo.setRoleName(serverName);
        gamePlayerInfo.setServerId(roleId);
        gamePlayerInfo.setServerName(roleName);
        Message msg = new Message();
        msg.what = SGGAMEPLAYERINFO;
        msg.obj = gamePlayerInfo;
        mHandler.sendMessage(msg);
    }


    @Override
    @JavascriptInterface
    public void sgRefreshGame() {
        SGLog.i("logout refresh float window");
        // Posts to a fresh main-Looper Handler rather than mHandler, so the float view is
        // destroyed on the main thread whichever thread built this object.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SGNewFloatView.getInstance().onDestroyFloatView();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void sgSubmitExtendData(String roleData){
        SGLog.i("sgSubmitExtendData called, rec role data is " + roleData);
        // A null or empty payload is logged and ignored.
        if (TextUtils.isEmpty(roleData)) {
            SGLog.e("roleData is null");
            return;
        }

        try{
            JSONObject dataJson = new JSONObject(roleData);
            SGUserExtraData data = new SGUserExtraData();
            // Absent string keys come back as "" from the helper. rolePower, however, is read with
            // getLong, so a missing or non-numeric rolePower throws, and the catch below drops the
            // whole submission.
            String type = getJsonValueByKeyName2String(dataJson, "dataType");
            String roleName = getJsonValueByKeyName2String(dataJson, "roleName");
            String roleLevel = getJsonValueByKeyName2String(dataJson, "roleLevel");
            String roleID = getJsonValueByKeyName2String(dataJson, "roleId");
            String serverName = getJsonValueByKeyName2String(dataJson, "serverName");
            String serverID = getJsonValueByKeyName2String(dataJson, "serverId");
            String moneyNum = getJsonValueByKeyName2String(dataJson, "moneyNum");
            String extension = getJsonValueByKeyName2String(dataJson, "redExtension");
            long power = dataJson.getLong("rolePower");

            // An empty dataType defaults to 0. A numeric JSON value such as 3 arrives here as "3"
            // and parses. A non-numeric value throws, so nothing is sent.
            if (TextUtils.isEmpty(type))
                data.setDataType(0);
            else
                data.setDataType(Integer.parseInt(type));

            data.setServerID(serverID+"");
            data.setServerName(serverName+"");
            data.setRoleName(roleName+"");
            data.setRoleLevel(roleLevel+"");
            data.setRoleID(roleID+"");
            data.setMoneyNum(moneyNum+"");
            data.setPower(power);
            // No "" is appended here, but the helper never returns null, so an absent redExtension
            // key gives "".
            data.setExtension(extension);
            SGLog.i("extension:"+ extension);
            Message msg = new Message();
            msg.what = SGSUBMITEXTENDDATA;
            msg.obj = data;
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" rather than throwing when the key is absent, so callers treat missing and empty
     * alike.
     */
    private String getJsonValueByKeyName2String(JSONObject json, String KeyName) {
        String retStr = "";
        try {
            retStr = json.getString(KeyName);
        } catch (JSONException e) {
            retStr = "";
        }
        return retStr;
    }

    /**
     * The url is passed on unchanged; the client check and the launch happen in handleMessage.
     */
    @Override
    @JavascriptInterface
    public void sgQQOnline(String url) {
        Message msg = new Message();
        msg.what = SGQQONLINE;
        msg.obj = url;
        mHandler.sendMessage(msg);
    }

    @Override
    @JavascriptInterface
    public void sg53Online(String url) {
        Message msg = new Message();
        msg.what = SG53ONLINE;
        msg.obj = url;
        mHandler.sendMessage(msg);
    }
    /**
     * Only posts SGLOGIN; whether a login dialog appears depends on the preference check in
     * handleMessage.
     */
    @Override
    @JavascriptInterface
    public void sgLogin() {
        Message msg = new Message();
        msg.what = SGLOGIN;
        mHandler.sendMessage(msg);
    }

    @Override
    @JavascriptInterface
    public void sgPrintLog(String info) {
        if (!TextUtils.isEmpty(info)) {
            SGLog.i("h5 log ："+info);
        } else {
            SGLog.e("h5 log is null");
        }
    }

    /**
     * Not annotated for the page, so only native code can call it; it forwards to the web view
     * when one was supplied.
     */
    @Override
    public void sgReload(){
        if(mWebView != null){
            mWebView.sgReload();
        }
    }

    /**
     * Posts SGAUTOLOGINFAIL, whose handler case shows the failure toast and then calls SGAPI
     * login.
     */
    @Override
    @JavascriptInterface
    public void sgReLogin() {
        Message msg = new Message();
        msg.what = SGAUTOLOGINFAIL;
        mHandler.sendMessage(msg);
    }

    @Override
    @JavascriptInterface
    public void sgLogout(){
        Message msg = new Message();
        msg.what = SGLOGOUT;
        mHandler.sendMessage(msg);
    }

    // H5传入的红包开关，写入本地并随最近一次角色数据上报
    @JavascriptInterface
    public void cpRedSwitch(int s) {
        SGLog.i("cp红包开关：" + s);
        // Saved under cpRedSwitchSp before the null check, so the flag persists even when no game
        // data has been entered yet.
        ImageUtils.setSharePreferences(activity, "cpRedSwitchSp", s);
        // Without stored enter-game data there is nothing to re-upload, so only the saved
        // preference remains.
        final SGUserExtraData extraData = SGConnectSDK.getInstance().getLastEnterGameInfo();
        if (extraData == null) {
            SGLog.i("类型为6的extraData没传");
            return;
        }
        try {
            String extension = extraData.getExtension();
            JSONObject jsonObject = null;
            // Existing extension keys are kept and red_open is added or overwritten: with s=0,
            // {"a":1} becomes {"a":1,"red_open":0}. A non-JSON extension throws, and the outer
            // catch skips the upload.
            if (TextUtils.isEmpty(extension)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(extension);
            }
            jsonObject.put("red_open", s);
           final JSONObject finalJsonObject = jsonObject;
            // The network call runs on the shared pool, off both the bridge and UI threads. It
            // sends data type 6 with the stored role fields and names this object as the callback.
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SystemService.getInstance().upDataToServer(activity, 6, extraData.getServerID(), extraData.getServerName(), extraData.getRoleID(), extraData.getRoleName()
                                , extraData.getRoleLevel(), extraData.getMoneyNum(), extraData.getPower(), extraData.getVip(), finalJsonObject.toString(), WebViewJsInterfaceImp.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The cpRedSwitch upload reports here, and its module and data are discarded.
     */
    @Override
    public void onSGRequestFinished(String module, Object data) {}
}
