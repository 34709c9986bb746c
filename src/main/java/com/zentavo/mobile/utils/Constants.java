/*
 * Holds fixed preference keys and a version code, plus mutable static texts. Util reads the FCM
 * strings when it shows the minor play-time notices, and the initial values apply until they are
 * overwritten.
 */
package com.zentavo.mobile.utils;

/**
 * SDK 常量与服务器下发的防沉迷文案
 */
public class Constants {

    public static final int ZENTAVO_SDK_UPDATE_VERSION_CODE = 2608;

    /**
     * 偏好键：渠道参数以服务器下发为准，不再读 assets 的 sg_config.ini
     */
    public static final String ZENTAVO_USE_LOCAL_CONFIGINI = "zentavoUseLocalConfigIni";

    /**
     * 偏好键前缀：账号是否已点过加入 QQ 群，后接 "-" 与 uid
     */
    public static final String ZENTAVO_SPF_ACCOUNT_JOIN_QGROUP = "zentavoAccountJoinQGroup";

    /**
     * 头条渠道号，初始化时从分包信息读取
     */
    public static String toutiaoChannel = "";

    // 防沉迷文案，获取设置后由 getUnderAgeContent 的结果覆盖
    public static String ZENTAVO_FCM_NOTICE_TEXT = "根据国家相关规定，游戏用户需使用有效身份证件进行实名认证。";
    /**
     * Util.isInTime appends the formatted remaining time directly after this text.
     */
    public static String ZENTAVO_FCM_ONLINE_TIME_TEXT = "您是未成年用户，今日剩余游戏时间：";
    /**
     * Shown by the timer that Util.fcmPd schedules.
     */
    public static String ZENTAVO_FCM_TIMEOUT_TEXT = "您今日的游戏时间已用完，请合理安排游戏时间。";
    public static String ZENTAVO_FCM_QSN_TEXT = "您当前为未成年人账号，已被纳入防沉迷系统。";
    public static String ZENTAVO_FCM_QSN_TIME_TEXT = "未成年人仅可在规定时间内进行游戏。";
    public static String ZENTAVO_FCM_NOT_IN_TIME_TEXT = "当前不在未成年人可游戏的时间段内。";
}
