/*
 * Collects static helpers used by the SDK's dialogs and screens. The minor play-time helpers are
 * linked: isInTime shows a notice and calls fcmPd, which keeps one pending timeout task on a
 * main-looper handler, so each new call replaces the previous timer. Notices reach the UI thread
 * through showNotice. The customer-service helper falls back from a QQ chat to a web page and then
 * to a toast.
 */
package com.zentavo.mobile.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavo.mobile.activity.SGWebViewActivity;
import com.zentavo.mobile.base.PhoneBaseInfoHelper;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGNoticeDialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.sdk.net.service.BaseService;

/**
 * SDK 通用方法
 */
public class Util {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * At most one timeout task is pending, because fcmPd cancels the old one before posting a new
     * one.
     */
    private static Runnable fcmTimeoutTask;

    /**
     * H5 页面使用的公共参数（含登录会话与角色信息）
     */
    public static String getCommonParams(Context context) {
        try {
            // Any exception while building the parameters is logged and yields an empty string.
            return BaseService.getInstance().getBringRoleInfoCommonParameters(context);
        } catch (Exception e) {
            SGLog.e("getCommonParams:" + e.getMessage());
            return "";
        }
    }

    public static String getDeviceParams(Context context) {
        return PhoneBaseInfoHelper.getUDID(context);
    }

    /**
     * 节流：距上次执行不足 seconds 秒时忽略本次调用。返回新的上次执行时间，调用方需保存
     */
    public static long throttleFunction(String tag, long lastTime, int seconds, Runnable runnable) {
        long now = System.currentTimeMillis();
        // Times are in milliseconds. With lastTime 10000 and seconds 3, a call at 12000 is ignored
        // and returns 10000, while a call at 13500 runs and returns 13500. seconds * 1000L is
        // computed as a long.
        if (now - lastTime < seconds * 1000L) {
            SGLog.i(tag + " 操作过于频繁");
            return lastTime;
        }
        runnable.run();
        return now;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 未成年人剩余游戏时间：到时提示游戏时间已用完
     */
    public static void fcmPd(int seconds, final Activity activity) {
        if (fcmTimeoutTask != null) {
            MAIN.removeCallbacks(fcmTimeoutTask);
        }
        fcmTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper, so the dialog is built on the UI thread.
                SGNoticeDialog.getInstance(activity, Constants.ZENTAVO_FCM_TIMEOUT_TEXT, 2).show();
            }
        };
        // Negative seconds are clamped to 0, so the timeout notice is posted without delay.
        MAIN.postDelayed(fcmTimeoutTask, Math.max(0, seconds) * 1000L);
    }

    /**
     * 是否在未成年人可游戏的时间内：不在则提示，在则提示剩余时间并在到时提醒
     */
    public static void isInTime(int seconds, final Activity activity) {
        // Zero or negative remaining time shows only the not-in-time notice and starts no timer.
        if (seconds <= 0) {
            showNotice(activity, Constants.ZENTAVO_FCM_NOT_IN_TIME_TEXT, 2);
            return;
        }
        // For 3605 seconds the text ends with 1小时0分钟5秒, and the timeout notice fires 3605 seconds
        // later.
        showNotice(activity, Constants.ZENTAVO_FCM_ONLINE_TIME_TEXT + secondsToMinutes(seconds, "天", "小时", "分钟", "秒"), 1);
        fcmPd(seconds, activity);
    }

    private static void showNotice(final Activity activity, final String text, final int type) {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SGNoticeDialog.getInstance(activity, text, type).show();
            }
        });
    }

    /**
     * 模拟器开关打开时，在模拟器上提示并退出游戏
     */
    public static void openSimulator(Activity activity) {
        // Shows the notice only when isSimulator matches.
        if (isSimulator()) {
            SGLog.i("simulator found");
            showNotice(activity, "检测到您正在使用模拟器，请使用手机进行游戏", 2);
        }
    }

    private static boolean isSimulator() {
        // A match on any one of the fingerprint, model or hardware strings counts as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /**
     * 联系客服：开启 QQ 客服且装有 QQ 时打开 QQ 会话，否则打开客服网页
     */
    public static void dumpQQ(Activity activity, int witchQQ, String url) {
        String qq = ImageUtils.getStringKeyForValue(activity, "switchQQNumber");
        // The QQ chat path needs all three of these: witchQQ equal to 1, a stored switchQQNumber,
        // and QQ or TIM installed. Otherwise the url opens in SGWebViewActivity, and with no url a
        // toast is shown.
        if (witchQQ == 1 && !TextUtils.isEmpty(qq) && ImageUtils.isQQClientAvailable(activity)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
            activity.startActivity(intent);
        } else if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, SGWebViewActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        } else {
            ToastUtils.toastShow(activity, "暂未开通客服");
        }
    }

    /**
     * 通过 key 加入 QQ 群
     */
    public static boolean joinQQGroup(String key, Activity activity) {
        // The key is appended without encoding to the end of the fixed request URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // When no app handles the scheme, the toast is shown and the method returns false.
            ToastUtils.toastShow(activity, "未安装手机QQ或安装的版本不支持");
            return false;
        }
    }

    public static void hideSoftInputForDialogFragment(Dialog dialog, Activity activity) {
        // Uses the dialog's focused view for the window token; with no focused view nothing is
        // hidden.
        View focus = dialog.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 对话框在刘海屏上铺到挖孔区域，并与游戏一样隐藏系统栏
     */
    public static void applyDialogCompat(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Cutout mode exists from Android 9 (API 28); short-edges mode lets the window draw into
        // the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        // Hides the navigation bar in sticky immersive mode, so a swipe shows it briefly and it
        // hides again. Layout stable keeps the content from shifting when the bars appear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 对话框标题栏：有标题时显示标题文字并隐藏 logo，否则显示 logo
     */
    public static void setLogo(Activity activity, ImageView logo, View view, String title) {
        TextView titleView = view.findViewById(SGR.id.sg_dialog_title_bar_text);
        // The title is shown only when it is non-empty and the layout contains the title view;
        // otherwise the title view keeps its current visibility.
        boolean hasTitle = !TextUtils.isEmpty(title) && titleView != null;
        if (hasTitle) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (logo != null) {
            logo.setVisibility(hasTitle ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 秒数格式化，例如 90061 秒 → "1天1小时1分钟1秒"；为 0 的高位单位省略
     */
    public static String secondsToMinutes(long seconds, String day, String hour, String minute, String second) {
        // Each unit is the remainder left by the larger one. 3605 gives d 0, h 1, m 0, s 5, so the
        // result is 1小时0分钟5秒. Once a higher unit is printed, lower zero units still appear, and 0
        // gives 0秒.
        long d = seconds / 86400;
        long h = seconds % 86400 / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) {
            sb.append(d).append(day);
        }
        if (d > 0 || h > 0) {
            sb.append(h).append(hour);
        }
        if (d > 0 || h > 0 || m > 0) {
            sb.append(m).append(minute);
        }
        sb.append(s).append(second);
        return sb.toString();
    }
}
