/*
 * Process-wide mutable SDK state, held in static fields that other classes read and write
 * directly, with no synchronization here.
 */
package com.zentavo.mobile.status;

import android.content.Context;

import com.zentavo.sdk.net.model.HongbaoSettingBean;
import com.zentavo.sdk.net.model.LoginReturn;

import java.util.List;

/**
 * SDK 运行时状态
 */
public class SGBaseInfo {

    /**
     * 当前登录会话，未登录时为 null
     */
    public static LoginReturn gSessionObj;

    /**
     * The app id, key and channel start as empty strings, not null.
     */
    public static String gAppId = "";
    public static String gAppKey = "";
    public static String gChannelId = "";
    public static Context gContext;

    /**
     * Permission checking starts enabled; every other flag starts false.
     */
    public static boolean gCheckPermissions = true;
    public static boolean gUpdateDialogIsOpen = false;
    public static boolean gUpdateDialogShowLoginDialog = false;
    public static boolean gIsRestartWhenSwitchAccount = false;
    public static boolean gAllowAgreement = false;

    public static int screenOrientation = 0;

    /**
     * 旧版红包活动的任务列表
     */
    public static List<HongbaoSettingBean.Condition> hongbaoList;
}
