/*
 * Runs the red-pack screen's server requests and passes their results to a HongbaoView. Each
 * request runs on a shared thread pool and hands its response to translationResponse. That method
 * runs the caller's success step only on code 0, switches the controller off for good on
 * ACTIVE_END, shows the WeChat binding view after a delay on NO_BIND_WECHAT, and otherwise shows
 * the server message. Fetched lists are cached per type and the user info is kept in mUserInfo, so
 * later responses can patch both and push them to the view again. Once active is false, most entry
 * points return early.
 */
package com.zentavo.mobile.dialog.hongbao.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zentavo.game.sdk.SGSDK;
import com.zentavo.mobile.dialog.hongbao.SGHongbao2Dialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.SGUtils;
import com.zentavo.mobile.utils.ZentaVoThreadManager;
import com.zentavo.sdk.net.service.BaseService;
import com.zentavo.sdk.net.service.RedPackService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SGHongbaoController {
    /**
     * Server codes that translationResponse handles itself: NO_BIND_WECHAT leads to the binding
     * view, and ACTIVE_END disables the controller.
     */
    private static final int NO_BIND_WECHAT = 10002;

    private static final int ACTIVE_END = 2002;


    /**
     * 领取红包处理交易 ,领取礼包业务，之后的各种业务的回调
     */
    public static final int RECEIVE_RED_PACK = 1;
    /**
     * 托管红包提现
     */
    public static final int IS_KTX = 2;
    /**
     * 当前显示的是哪一个TAB对应的红包列表
     */
    private int currentRedPackListType = -1;
    /**
     * Cleared only by translationResponse on ACTIVE_END and never set back, so one such response
     * stops every guarded request for the life of this controller.
     */
    private boolean active = true;

    /**
     * Maps a list type to its fetched list. The same list objects are handed to the view, and
     * updateRedPackList and the three-argument withdraw change them in place before pushing them
     * again.
     */
    Map<Integer,List<RedPackService.RedPack>> cacheRedPackList = new HashMap<>();
    /**
     * Built once at construction from the SDK domain; getContactUrl appends query parameters to
     * it.
     */
    final String kfUrl = SGSDK.getInstance().getDomain() + "/sdk/setting/qiyu";

    /**
     * Static, so it points to the handler of the most recently constructed controller. The list
     * adapter reaches the controller only through it.
     */
    private static Handler handler;

    Context context;
    HongbaoView hongbaoView;
    private RedPackService.UserInfo mUserInfo;

    public static Handler getHandler() {
        return handler;
    }

    public SGHongbaoController(Context context, HongbaoView hongbaoView) {
        this.context = context;
        this.hongbaoView = hongbaoView;
        // Starts the user-info request before the list request. Both run on the pool, so their
        // responses can arrive in either order.
        initUserInfo();

        // Only the huihezhi and snk dialog types load a first list, with types 11 and 8. Any other
        // type loads none until initRedPackList is called.
        switch (SGHongbao2Dialog.hongBaoType){
            case huihezhi:
                initRedPackList(11);
                break;
            case snk:
                initRedPackList(8);
                break;
        }


        // Created on the thread running the constructor, so that thread needs a Looper. It maps
        // RECEIVE_RED_PACK to receiveRedPack and IS_KTX to the three-argument withdraw.
        handler  = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case RECEIVE_RED_PACK:
                        receiveRedPack(msg.arg1);
                        break;
                    // Withdraws the red pack whose id is in arg1, with amount "0" and type 1. For
                    // arg1 57 this calls withdraw("0", "57", 1), which on success removes that
                    // pack from its cached list.
                    case IS_KTX:
                        //tuo guang业务
                        withdraw("0", msg.arg1+"",1);
                        break;
                }
                // Returning false lets the handler go on to call its own handleMessage after this
                // callback.
                return false;
            }
        });
    }

    /**
     * 领取一个红包。
     *
     * @param id
     */
    public void receiveRedPack(final int id) {
        if (!active) {
            return;
        }
        // The network call blocks, so it runs on the pool. The success step then runs on that same
        // pool thread, and only toastMsg posts to the main thread.
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    RedPackService redPackService = RedPackService.getInstance();
                    BaseService.Response response = redPackService.receive(context, id);
                    translationResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            toastMsg(response.getMsg());
                            JSONObject data = (JSONObject) response.getData();
                            // The code is always 0 here, because translationResponse runs this
                            // step only on success, so only a null data object skips the update.
                            if (response.getCode() == 0 && data != null) {
                                // optInt and optString give 0 and an empty string when a key is
                                // missing. The amount is read as a number and stored back as text.
                                int red_amount = data.optInt("red_amount");
                                String grab_red_balance = data.optString("grab_red_balance");
                                // Uses mUserInfo from initUserInfo; skipped if that request has
                                // not yet succeeded.
                                if (mUserInfo != null) {
                                    mUserInfo.setRed_amount(red_amount+"");
                                    mUserInfo.setGrab_red_balance(grab_red_balance);
                                    hongbaoView.userInfo(mUserInfo);
                                }
                                String gift_code = data.optString("gift_code");
                                int status = data.optInt("status");
                                String type = data.optString("type");
                                // The server's red pack id, as text. Inside this step it shadows
                                // the int parameter of the same name.
                                String id = data.optString("red_id");
                                String button_text = data.optString("button_text");
                                    //更新列表状态
                                        SGLog.e(String.format("do updateRedPackList %s %s %s %s %s",
                                                gift_code,status,type,id,button_text));
                                        // The type from the response, not the currently shown
                                        // type, selects which cached list is patched.
                                        updateRedPackList(gift_code,status,type,id,button_text);
                            }else {
                                SGLog.e("not updateRedPackList ");
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including one thrown inside the success step, is shown as its
                    // message.
                    toastMsg(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only a list already in the cache is patched. If that type was never loaded, nothing changes
     * and the view gets no update.
     */
    private void updateRedPackList(String gift_code,int status ,String type,String id,String button_text) {
        // A missing or non-numeric type makes parseInt throw, and the caller's catch shows the
        // exception message.
        List<RedPackService.RedPack> redPacks = cacheRedPackList.get(Integer.parseInt(type));
        if(redPacks != null){
            for (int i = 0; i < redPacks.size(); i++) {
                RedPackService.RedPack redPack = redPacks.get(i);

                // The loop does not stop at the first match, so every item with this id is updated
                // before the whole list is pushed.
                if(id.equals(redPack.getId())){
                        redPack.setGift_code(gift_code);
                    redPack.setStatus(status);
                    redPack.setButton_text(button_text);
                        SGLog.i("update red pack list item:"+redPack.toString());
                }
            }
            hongbaoView.redPacketList(Integer.parseInt(type),redPacks);
        }

    }


    /**
     * 绑定邀请码。
     *
     * @param code 邀请码
     */
    private void bindInvite(final String code) {
        if (!active) {
            return;
        }
        // On success only the server message is shown; failures are reported by
        // translationResponse.
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RedPackService redPackService = RedPackService.getInstance();
                    final BaseService.Response response = redPackService.bindInvite(context, code);
                    translationResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            toastMsg(response.getMsg());
                        }
                    });
                } catch (Exception e) {
                    toastMsg(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Not guarded by active, so it still calls the server after the activity has ended. Its result
     * fills mUserInfo, which receiveRedPack and amountFinishUpdate patch later.
     */
    public void initUserInfo() {
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    RedPackService redPackService = RedPackService.getInstance();
                    final BaseService.Response response = redPackService.userInfo(context);
                    translationResponse(response, new Runnable() {


                        @Override
                        public void run() {
                            // translationResponse only runs this on code 0, so the ACTIVE_END branch
                            // is never reached from here.
                            if(response.getCode() == 0) {
                                mUserInfo = (RedPackService.UserInfo) response.getData();
                                hongbaoView.userInfo(mUserInfo);
                            }else if(response.getCode() == ACTIVE_END){
                                    toastMsg(response.getMsg());
                            }
                        }
                    });
                } catch (Exception e) {
                    toastMsg(e.getMessage());
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 查询是否绑定了微信的接口
     */
    public void refreshIsBindWechatStatus() {
        if (!active) {
            return;
        }
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    RedPackService redPackService = RedPackService.getInstance();
                    final BaseService.Response response = redPackService.getIsBindWechat(context);
                    translationResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            if(response.getCode() == 0 ) {
                                // The data is cast to RedPackService.isBindWechat, so the service
                                // must return that type for this request.
                                hongbaoView.redPackWechatBindingStatus((RedPackService.isBindWechat) response.getData());
                            }
                        }
                    });
                } catch (Exception e) {
                    toastMsg(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 初始化红包列表
     */
    public void initRedPackList(final int type) {
        if (!active) {
            // Even after the activity has ended, the view is given an empty list for the requested
            // type, followed by the ended notice.
            hongbaoView.redPacketList(type, new ArrayList<RedPackService.RedPack>());
            toastMsg("活动已结束");
            return;
        }
        // Recorded before the cache check, so it is set whether the list comes from the cache or
        // from the network.
        currentRedPackListType = type;
        List<RedPackService.RedPack> cached = cacheRedPackList.get(type);
        // Only the first request for each type goes to the server. Cache entries are never
        // removed, so later calls reuse the cached list for the life of this controller.
        if(cached == null) {
            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

                SGHongbaoController that = SGHongbaoController.this;

                @Override
                public void run() {
                    try {
                        RedPackService redPackService = RedPackService.getInstance();
                        final BaseService.Response response = redPackService.getRedPackList(context, type);
                        translationResponse(response, new Runnable() {

                            @Override
                            public void run() {
                                // A null result is replaced by an empty list, so the cache holds a
                                // non-null entry and that type is not fetched again.
                                if(response.getData() == null){
                                    response.setData(new ArrayList<List<RedPackService.RedPack>>());
                                }
                                List<RedPackService.RedPack> data = (List<RedPackService.RedPack>) response.getData();
                                cacheRedPackList.put(type,data);
                                that.hongbaoView.redPacketList(type, data);
                            }
                        });
                    } catch (Exception e) {
                        toastMsg(e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }else {
            hongbaoView.redPacketList(type, cached);
        }
    }

    /**
     * Runs the success step synchronously on the calling thread, which for every caller here is a
     * pool thread. Only messages and the binding view are posted to the main thread.
     */
    void translationResponse(BaseService.Response response, Runnable runnable) {
        SGLog.i("request result："+response);
        if (response.getCode() == 0) {
            runnable.run();
        } else if (response.getCode() == ACTIVE_END) {
            // Any request, not only a user-info one, can end the activity this way.
            active = false;
            hongbaoView.closeActive();
        } else if (response.getCode() == NO_BIND_WECHAT) {
            toastMsg(response.getMsg());
            // A new Timer is created for each such response. After 1200 ms its thread posts
            // showBindWechatView to the main thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                        //主线程Handler
                        Handler mainThread = new Handler(Looper.getMainLooper());
                        //主线程Handler处理任务
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                hongbaoView.showBindWechatView();
                            }
                        });

                }
            },1200);


        } else {
            toastMsg(response.getMsg());
        }
    }

    /**
     * Creates a main-looper handler on each call, so it works from pool and timer threads alike.
     * The message is shown later, not before this returns.
     */
    void toastMsg(final String msg) {
            //主线程Handler
            Handler mainThread = new Handler(Looper.getMainLooper());
            //主线程Handler处理任务
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    hongbaoView.showMessage(msg);
                }
            });

    }

    public void goContactPage() {
    }

    public void goAccountCenterPage() {
    }

    /**
     * Returns an empty string when there is no session object, or when a NullPointerException is
     * thrown while building the URL.
     */
    public static String getContactWebUrl(Context context) {
        try {
            if(SGBaseInfo.gSessionObj!=null){
                SGUtils utils= SGUtils.getInstance();
                return utils.getKfUrl(context);

            }
        } catch (NullPointerException e) {
            SGLog.e(e.getMessage());
        }
        return "";
    }

    /**
     * 获取提现的金额方案。
     */
    public void initWithdrawList(final int type) {
        if (!active) {
            return;
        }
        final SGHongbaoController that = this;
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RedPackService redPackService = RedPackService.getInstance();
                    final BaseService.Response response = redPackService.amountList(context, type);
                    translationResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            // The raw list is passed on without checking its elements, so a null
                            // data value reaches the view as null.
                            List data = (List) response.getData();
                            that.hongbaoView.amountList(data);
                        }
                    });
                } catch (Exception e) {
                    toastMsg(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提现或兑换一个金额档次。
     *
     * @param currentAmount 提现金额档次标识 ,非托管使用
     */
    public void withdraw( final String currentAmount,final int redType) {
        if (!active) {
            return;
        }
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RedPackService redPackService = RedPackService.getInstance();
                    // This overload sends only the amount tier, with no red pack id, and leaves
                    // the cached lists unchanged.
                    final BaseService.Response response = redPackService.withdraw(redType,context, currentAmount);
                    translationResponse(response, new Runnable() {

                        @Override
                        public void run() {
                            toastMsg(response.getMsg());
                            JSONObject data = (JSONObject) response.getData();
                            if(response.getCode() == 0 && data !=null) {
                                    //刷新提现后的 bang_wx状态，amount,grab_amount
                                    amountFinishUpdate(data);
                            }
                        }
                    });
                } catch (Exception e) {
                    toastMsg(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    private void amountFinishUpdate(JSONObject data) {
        // Read with optInt, so a missing key gives 0 and a decimal balance of 12.5 is stored as
        // "12". The values are read even when no user info exists yet, and are then dropped.
        int bang_wx = data.optInt("bang_wx");
        int red_amount = data.optInt("red_amount");
        int grab_red_balance = data.optInt("grab_red_balance");

        if (mUserInfo == null) {
            return;
        }
        mUserInfo.setGrab_red_balance(grab_red_balance+"");
        mUserInfo.setIs_bind_wx(bang_wx);
        mUserInfo.setRed_amount(red_amount+"");
        hongbaoView.userInfo(mUserInfo);
    }


    /**
     * 托管红包领取
     *
     * @param red_id 托管才能领取,领取成功后清除对应红包及领取按钮从列表中
     */
    public void withdraw(final String currentAmount, final String red_id, final int redType) {
        if (!active) {
            return;
        }
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    RedPackService redPackService = RedPackService.getInstance();
                    // Sends both the amount and the red pack id. redType decides below whether the
                    // pack is removed from its cached list or kept.
                    final BaseService.Response response = redPackService.withdraw(redType, context, currentAmount, red_id);
                    translationResponse(response, new Runnable() {

                        @Override
                        public void run() {
                            toastMsg(response.getMsg());
                            JSONObject data = (JSONObject) response.getData();
                            // Without a data object, nothing is updated after the message is
                            // shown.
                            if (data == null) {
                                return;
                            }
//                            bang_wx	1已绑定，0未绑定
//                            red_amount	用户的红包余额
//                            grab_red_balance	用户的已 抢到的红包额，提现成功后会刷新为 0.00
                            if (response.getCode() == 0) {
                                    amountFinishUpdate(data);
                                    // Searches the cached lists for red_id and changes only the
                                    // first list found holding it, because the method returns
                                    // after pushing that list. If several lists hold the id,
                                    // HashMap order decides which one that is.
                                    for(Map.Entry<Integer, List<RedPackService.RedPack>> e :cacheRedPackList.entrySet()){
                                        int key = e.getKey();
                                        List<RedPackService.RedPack> value = e.getValue();

                                        if(value != null){
                                            int index = -1;

                                            for (int i = 0; i < value.size(); i++) {
                                                RedPackService.RedPack redPack = value.get(i);
                                                if(red_id.equals(redPack.getId())) {
                                                    index = i;
                                                    break;
                                                }
                                            }
                                            if(index != -1){
                                                // Type 2 keeps the pack and only takes a new
                                                // button_text when the response has one. Any other
                                                // type, such as type 1 from IS_KTX, removes it.
                                                if(redType != 2) {
                                                    value.remove(index);
                                                }else {
                                                    if(data.has("button_text")){
                                                        try {
                                                            value.get(index).setButton_text(data.getString("button_text"));
                                                        } catch (JSONException jsonException) {
                                                            jsonException.printStackTrace();
                                                        }
                                                    }
                                                }
                                                hongbaoView.redPacketList(key,value);
                                                return;
                                            }
                                        }
                                    }
                            }
                        }
                    });
                } catch (Exception e) {
                    toastMsg(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 绑定微信.
     *
     * @param code 微信授权码
     */
    public void binddingWechat(final String code) {
        if (!active) {
            return;
        }
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RedPackService redPackService = RedPackService.getInstance();
                    final BaseService.Response response = redPackService.bindWechat(context, code);
                    translationResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            toastMsg(response.getMsg());
                        }
                    });
                } catch (Exception e) {
                    toastMsg(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }


    public String getContactUrl(Context context) {

        try {
            // Appends the common role parameters as the query string. If building them throws, the
            // bare kfUrl is returned.
            return kfUrl + "?" + BaseService.getInstance().getBringRoleInfoCommonParameters(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kfUrl;
    }



    /**
     * Ignores active, and a failure is only printed, so the view gets no call and no message when
     * the request throws.
     */
    public void getRedPackDetailsByPage(final int page){

        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RedPackService redPackService = RedPackService.getInstance();
                    final BaseService.Response response = redPackService.redPackDetail(context,String.valueOf(page));
                    translationResponse(response, new Runnable() {


                        @Override
                        public void run() {
                            List records = (List) response.getData();

                            // The requested page number is passed back together with its records.
                            hongbaoView.redPackWalletList(records,page);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Public entry point to the private bindInvite, which makes the request.
     */
    public void binddingInvitePersonBox(String invitePersonCode) {
        bindInvite(invitePersonCode);
    }
}
