/*
 * Posts and cancels the SDK's new-message status bar notification under one fixed tag and id pair.
 * showIncomingMsgNotify picks a title, builds the text from summaryOf plus an unread-count prefix,
 * and chooses the app's icon and launch intent. clearMsgNotify cancels the notification by the
 * same pair. Both methods return without doing anything when SDKCache has no context.
 */
package com.qiyukf.nimlib.notifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.session.IMMessageImpl;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;

import java.util.Locale;

/**
 * 新消息的状态栏通知：所有会话共用一条，新的替换旧的；点击打开应用的启动页
 */
public class MessageNotifier {

    private static final String TAG = "ysf_message";
    /**
     * Tag and ID together identify the notification; posting and cancelling must use the same pair
     * for the cancel to find it.
     */
    private static final int ID = 1;
    private static final String CHANNEL_ID = "ysf_message";

    /**
     * @param digest 发送者昵称，空时标题用应用名
     * @param unread 这批消息里计入未读的条数
     */
    public static void showIncomingMsgNotify(IMMessageImpl message, String digest, int unread) {
        Context context = SDKCache.getContext();
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; creating a channel again with an existing id
            // does not reset the user's settings for it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "客服消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        CharSequence title = TextUtils.isEmpty(digest) ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : digest;
        String text = summaryOf(message);
        // Example: an unread count of 3 with an image message gives "[3条] [图片]"; a count of 0 or 1
        // leaves the summary as it is.
        if (unread > 1) {
            text = String.format(Locale.CHINA, "[%d条] %s", unread, text);
        }
        // An app whose icon id is 0 falls back to the platform chat icon, because a notification
        // needs a valid small icon.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setWhen(message.getTime())
                .setNumber(unread)
                .setAutoCancel(true);
        // An app with no launch intent gets a notification without a tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE satisfies the mutability flag newer Android versions require;
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request
            // code 0.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(TAG, ID, builder.build());
    }

    public static void clearMsgNotify() {
        Context context = SDKCache.getContext();
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(TAG, ID);
        }
    }

    /**
     * 文本显示内容，其他类型显示类型名
     */
    private static String summaryOf(IMMessageImpl message) {
        switch (message.getMsgType()) {
            case text:
            case tips:
                return message.getContent();
            case image:
                return "[图片]";
            case audio:
                return "[语音]";
            case video:
                return "[视频]";
            case file:
                return "[文件]";
            default:
                // Types without a label of their own show their content, or [新消息] when the content
                // is null or empty.
                return TextUtils.isEmpty(message.getContent()) ? "[新消息]" : message.getContent();
        }
    }
}
