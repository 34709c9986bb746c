/*
 * Bundles several SDK helpers behind one shared instance: an age check tied to the realname_switch
 * value, a top banner that slides down and back up on timers, a gated purchase report, and
 * building the URL stored under guestUrl. A purchase report flows from the public onUploadPay to
 * isOpen, which passes only inside the first seven days after install while the stored report
 * switch is 1, then to isCelueOpen with type 4, and then to the private onUploadPay, which checks
 * an amount threshold before calling SGChannels and updating the order through
 * AnalysisService.updatePayStatus. The order and Context wait in instance fields between these
 * calls, so a second purchase started meanwhile replaces them. The banner's views and its two
 * Timers are also instance fields, touched from both the UI thread and timer threads.
 */
package com.zentavo.mobile.utils;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavo.mobile.SGControlCenter;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGNoticeDialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.sdk.net.model.OrderMesDetail;
import com.zentavo.sdk.net.service.AnalysisService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SGUtils {

    private static SGUtils sgUtils = null;

    private static AnalysisService analysisService = null;

    public static SGUtils getInstance() {
        if (sgUtils == null) {
            sgUtils = new SGUtils();
        }
        if (analysisService == null) {
            analysisService = new AnalysisService();
        }
        return sgUtils;
    }


    /**
     * Returns true and shows the notice dialog when realname_switch is 1 or 2 and the session age
     * is under 18. Any other switch value, an age of 18 or more, or an exception such as no
     * session object returns false.
     */
    public static boolean isOnlineTimeCheck(Activity mActivity, boolean isUserId) {
        try {
            int realNameSwitch = ImageUtils.getIntKeyForValue(mActivity, "realname_switch");

            // 实名开关开启且未满18岁
            if ((realNameSwitch == 1 || realNameSwitch == 2) && SGBaseInfo.gSessionObj.getAge() < 18) {
                SGNoticeDialog.getInstance(mActivity, Constants.ZENTAVO_FCM_NOTICE_TEXT, 1).show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Parent that the banner was attached to, kept so hideFCMTopView can remove it.
     */
    private ViewGroup fcmViewVg;
    private View fcmView;

    /**
     * Pending auto-hide timer; messageTimerStart replaces it on each call, so only the latest hide
     * fires.
     */
    private Timer messageTimer;
    private TextView messageText;
    private LinearLayout messageLayout;
    private View xialaImageView;

    /**
     * Inflates the sg_fast_login layout once, hides its login-specific views and uses the rest as
     * a notice banner at the top of the activity. When the banner already exists, the call only
     * logs and then reaches fcmTimer, which does nothing while a timer is pending.
     */
    public void fcmTopView(Activity mActivity) {
        if (fcmView == null) {
            fcmView = LayoutInflater.from(mActivity).inflate(SGR.layout.sg_fast_login, null);


            fcmView.findViewById(SGR.id.text_logining).setVisibility(View.GONE);
            fcmView.findViewById(SGR.id.text_change_fast_login).setVisibility(View.GONE);
            fcmView.findViewById(SGR.id.progress_bar).setVisibility(View.GONE);
            messageText = fcmView.findViewById(SGR.id.text_fast_login_account);

            messageLayout = fcmView.findViewById(SGR.id.layout_fast_login);
            xialaImageView = fcmView.findViewById(SGR.id.img_xiala);

            xialaImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Places the layout one full height above its final spot so that animating y
                    // to 0 slides it down into view.
                    messageLayout.setY(-messageLayout.getHeight());
                    messageLayout.setVisibility(View.VISIBLE);
                    messageLayout.animate().withLayer().setDuration(500).y(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            xialaImageView.setVisibility(View.GONE);
                            messageText.setText(Html.fromHtml(Constants.ZENTAVO_FCM_QSN_TIME_TEXT));
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The auto-hide is scheduled only after the slide-down has finished.
                            messageTimerStart(mActivity);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                }
            });


            // Initial notice text; fcmTimer and the click handler later swap in the time text.
            messageText.setText(Html.fromHtml("<span>温馨提示：</span><font color='#00b050'>" + Constants.ZENTAVO_FCM_QSN_TEXT + "</font"));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.TOP;
            // addContentView lays the banner over the existing content. Its parent is read on the
            // next line, after attaching, because only then is the parent set.
            mActivity.addContentView(fcmView, params);
            fcmViewVg = (ViewGroup) fcmView.getParent();
        } else {
            SGLog.e("fcmView is :" + fcmView);
        }
        fcmTimer(mActivity);
    }


    Timer fcmTimer = null;
    TimerTask timerTask = null;


    /**
     * One-shot timer: after 3000 ms it swaps in the time text and starts the auto-hide on the UI
     * thread, then clears both fields so a later fcmTopView call can schedule it again. If a timer
     * is still pending, the call does nothing.
     */
    private void fcmTimer(Activity mActivity) {
        if (fcmTimer == null) {
            fcmTimer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the update when the banner views were never created.
                            if (messageLayout != null && xialaImageView != null) {
                                messageText.setText(Html.fromHtml(Constants.ZENTAVO_FCM_QSN_TIME_TEXT));
                                messageTimerStart(mActivity);
                            }
                        }
                    });
                    if (fcmTimer != null) {
                        fcmTimer = null;
                        timerTask = null;
                    }
                }
            };
            fcmTimer.schedule(timerTask, 1 * 3000);
        }

    }


    /**
     * Runs on the UI thread: it cancels a pending fcmTimer, detaches the banner and clears both
     * references, so the next fcmTopView inflates a fresh view.
     */
    public void hideFCMTopView(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fcmTimer != null) {
                    fcmTimer.cancel();
                    fcmTimer = null;
                }
                if (fcmViewVg != null && fcmView != null) {
                    fcmViewVg.removeView(fcmView);
                }
                fcmView = null;
                fcmViewVg = null;
            }
        });
    }
    /**
     * Cancels any earlier hide timer first, so repeated calls push the hide back to 3000 ms after
     * the latest call. When it fires, the layout slides up by its own height over 200 ms, is then
     * set to GONE, and the xiala image view is shown again so a click can reopen the banner.
     */
    private void messageTimerStart(final Activity mActivity) {
        if (messageTimer != null) {
            SGLog.i("call messageTimerStart..");
            messageTimer.cancel();
            messageTimer = null;
        }
        messageTimer = new Timer();
        messageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (messageLayout != null) {
                            messageLayout.animate().setDuration(200).y(-messageLayout.getHeight()).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    messageLayout.setVisibility(View.GONE);
                                    if (xialaImageView != null) {
                                        xialaImageView.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();
                        }
                        // The timer clears itself after its single run.
                        messageTimer.cancel();
                        messageTimer = null;
                    }
                });
            }
        }, 3000);
    }


    /**
     * Passed from the public onUploadPay to the private one through isCelueOpen, which takes only
     * a type.
     */
    private Context context;
    private OrderMesDetail orderMesDetail;

    public void onUploadPay(Context context, OrderMesDetail orderMesDetail){
        this.context = context;
        this.orderMesDetail = orderMesDetail;
        // The purchase is reported only when the gate passes; otherwise the stored order just
        // waits in the field until the next call replaces it.
        if (SGUtils.getInstance().isOpen(context, "isUploadPay")){
            SGUtils.getInstance().isCelueOpen(context, 4);
        }
    }

    /**
     * Reports only when the order amount is at least the value stored under sdkReportPayMoney:
     * with a threshold of 30, an amount of 6 is skipped with a log entry and 68 is reported. After
     * reporting, it asks the server to update the order's report status and logs the returned
     * code. Any exception, including a non-integer amount or a reply without code, is caught and
     * only logged locally.
     */
    private void onUploadPay() {
        SGLog.i("支付策略上报开启");
        try {
            if (orderMesDetail != null){
                int sdkReportPayMoney  = ImageUtils.getIntKeyForValue(context, "sdkReportPayMoney" );
                int orderMoney = Integer.parseInt(orderMesDetail.getOrderMoney());
                if (orderMoney >= sdkReportPayMoney){
                    SGChannels.getInstance(context).isUploadPay(orderMesDetail);

                    new AnalysisService().logData(context, true, "toutiao_result", "{'userid':" + SGBaseInfo.gSessionObj.getUid() + "，'username':" + SGBaseInfo.gSessionObj.getUname()+ "," + "'result':" + "'toutiao_isUploadPay_success'}");

                    String result = new AnalysisService().updatePayStatus(context, orderMesDetail.getOrderid());
                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    SGLog.i("修改订单上报状态：" + code);
                }else {
                    SGLog.i("sdkReport payMoney no enough");
                    new AnalysisService().logData(context, true, "updatePayStatus Code:", "payMoney no enough");

                }
            }else {
                new AnalysisService().logData(context, true, "updatePayStatus Code:", "orderMesDetail is null");

            }


        } catch (Exception e) {
            SGLog.i("上报中转出错：" + e.getMessage());

        }


    }

    /**
     * Dispatches by type: 1 only logs, 2 reports registration, 3 reports login, and 4 reports the
     * purchase stored by the public onUploadPay. Any other value does nothing.
     */
    public void isCelueOpen(final Context context, int type) {
        switch (type) {
            case 1: // 初始化
                SGLog.i("初始化上报开启");
                break;
            case 2: // 注册
                SGLog.i("注册上报开启");
                SGChannels.getInstance(context).isUploadReg();
                break;
            case 3: // 登录
                SGLog.i("登录上报开启");
                SGChannels.getInstance(context).isUploadLogin();
                break;
            case 4: // 支付
                SGLog.i("支付上报开启");
                onUploadPay();
            default:
                break;
        }
    }


    /**
     * Gate used before reporting. It returns false from the seventh day after install onward;
     * inside that window it returns true only when the value stored under sdkReportSwitchSp is 1.
     * With installTime 1000000, now 1100000 gives diffTime -504800, so the switch decides; now
     * 1700000 gives 95200 and false. The inputs are logged on the thread pool before the decision,
     * and the type argument appears only in that log.
     */
    public boolean isOpen(final Context context, String type) {
        boolean state = false;
        try {

           long currentTime = System.currentTimeMillis() / 1000;
            SGLog.i(currentTime + "::当前时间");


            long installTime = ImageUtils.getLongKeyForValue(context, "installTime");
            SGLog.i(installTime + "::安装时间");

            // 安装后7天（秒）
            long clearDays = 60 * 60 * 24 * 7;

            long diffTime = (currentTime - installTime - clearDays);
            SGLog.i(diffTime + "::间隔时间");

            JSONObject postJson = new JSONObject();
            postJson.put("diffTime", diffTime);
            postJson.put("type", type);
            postJson.put("orderId", ImageUtils.getStringKeyForValue(context, "zentavo_orderid"));
            final String senderJSONString = postJson.toString();

            ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    new AnalysisService().logData(context, true, "toutiao_celue", senderJSONString);
                }
            });



            // A diffTime of exactly 0 already counts as outside the window.
            if (diffTime >= 0) {
                SGLog.i("时间策略开关关闭");
                state = false;
            } else {
                SGLog.i("time open,sdkReport unknow");

                int sdkReportSwitch = ImageUtils.getIntKeyForValue(context, "sdkReportSwitchSp");
                if (sdkReportSwitch == 1){
                    SGLog.i("time open,sdkReport open");
                    state = true;
                }else {
                    SGLog.i("time open,sdkReport close");
                    // Copied into final locals so the runnable can capture them.
                    final int finalSdkReportSwitch = sdkReportSwitch;
                    final long finalDiffTime = diffTime;
                    ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            new AnalysisService().logData(context, true, "updatePayStatus Code:", "time open,sdkReport close：" + finalSdkReportSwitch + "：diffTime：" + finalDiffTime);
                        }
                    });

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
     * Returns the URL stored under guestUrl unchanged unless the user is logged in and the URL
     * contains the substring checked below. In that case it appends uid, game_id, server_id and
     * role_id: uid 7, app ID 100, server s1 and role r9 add
     * ?uid=7&game_id=100&server_id=s1&role_id=r9.
     */
    public String getKfUrl(Context context){

        String sp_kf_url = ImageUtils.getStringKeyForValue(context, "guestUrl");
        String back_kf_url = sp_kf_url;
            // 七鱼客服链接带服区参数
        if (!SGControlCenter.getInstance().isLogin(context)){
            back_kf_url = sp_kf_url;
        }else {
            if (back_kf_url.contains("qiyu")){
                String serverName = ImageUtils.getStringKeyForValue(context, "serverName");
                String serverId = ImageUtils.getStringKeyForValue(context, "serverId");
                String roleId = ImageUtils.getStringKeyForValue(context, "roleId");
                String roleName = ImageUtils.getStringKeyForValue(context, "roleName");

                back_kf_url += "?uid=" + SGBaseInfo.gSessionObj.getUid() + "&game_id=" +
                        SGBaseInfo.gAppId + "&server_id=" + serverId +
                        "&role_id=" + roleId
                ;
            }
        }

        return back_kf_url;
    }


}
