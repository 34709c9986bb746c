/*
 * Keeps process-wide SDK state in static fields behind plain getters and setters, covering service
 * activity and binding, user presence, login status, the chatting account, online clients and the
 * kicked client type. determineProcess compares the current process name with the application's
 * main process and with the process declared for NimService, recording each match as a bit in
 * processTag. isMainProcess and isServiceProcess test those bits, so both return false until
 * determineProcess has run.
 */
package com.qiyukf.nimlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.system.SystemUtil;
import com.qiyukf.nimlib.biz.OnlineClientImpl;
import com.qiyukf.nimlib.sdk.StatusCode;
import com.qiyukf.nimlib.service.NimService;

import java.util.ArrayList;

// 某些sdk的状态放这里规整一下，方便管理
public class SDKState {

    /**
     * Bit flags combined in processTag; both bits are set (tag 0x3) when the service shares the
     * main process.
     */
    private static final int PROCESS_MAIN = 0X1;
    private static final int PROCESS_SERVICE = 0X2;

    private static boolean serviceActive;
    private static boolean serviceBound;
    private static boolean userPresent;

    private static int processTag;
    /**
     * Stays UNLOGIN until setStatus is first called.
     */
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String chattingAccount = "";
    private static ArrayList<OnlineClientImpl> clients;
    private static int kickedClientType;

    public static final boolean serviceActive() {
        return serviceActive;
    }
    public static final void serviceActive(boolean spActive) {
        SDKState.serviceActive = spActive;
    }

    public static final boolean serviceBound() {
        return serviceBound;
    }

    public static final void serviceBound(boolean serviceBound) {
        SDKState.serviceBound = serviceBound;
    }

    public static final boolean userPresent() {
        return userPresent;
    }

    public static final void userPresent(boolean userPresent) {
        SDKState.userPresent = userPresent;
    }

    public static String getChattingAccount() {
        return chattingAccount;
    }

    public static void setChattingAccount(String chattingAccount) {
        SDKState.chattingAccount = chattingAccount;
    }


    public static StatusCode getStatus() {
        return status;
    }

    public static void setStatus(StatusCode status) {
        SDKState.status = status;
    }

    public static boolean isMainProcess() {
        return (processTag & PROCESS_MAIN) != 0;
    }

    public static boolean isServiceProcess() {
        return (processTag & PROCESS_SERVICE) != 0;
    }

    /**
     * The two checks are independent rather than else-if, because NimService declared without its
     * own process reports the application's process name and must set both bits.
     */
    public static void determineProcess(Context context) {
        String mainProcessName = context.getApplicationInfo().processName;
        // Null when NimService cannot be found in the package, after logging; TextUtils.equals
        // then matches only a null current name.
        String serviceProcessName = getServiceProcessName(context);
        String curProcessName = SystemUtil.getProcessName(context);
        if (TextUtils.equals(curProcessName, mainProcessName)) {
            setProcessTag(PROCESS_MAIN);
        }

        if (TextUtils.equals(curProcessName, serviceProcessName)) {
            setProcessTag(PROCESS_SERVICE);
        }
    }

    private static String getServiceProcessName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, NimService.class);
        try {
            ServiceInfo serviceInfo = packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            return serviceInfo.processName;
        } catch (PackageManager.NameNotFoundException e) {
            NimLog.e("getServiceProcessName is error", "", e);
        }
        return null;
    }

    private static void setProcessTag(int processTag) {
        // Uses OR rather than assignment, so repeated calls only add bits and never clear earlier
        // ones.
        SDKState.processTag |= processTag;
    }

    public static int getKickedClientType() {
        return kickedClientType;
    }

    public static void setKickedClientType(int kickedClientType) {
        SDKState.kickedClientType = kickedClientType;
    }

    /**
     * Returns the stored list itself, which is null until setClients is called.
     */
    public static ArrayList<OnlineClientImpl> getClients() {
        return clients;
    }

    public static void setClients(ArrayList<OnlineClientImpl> clients) {
        SDKState.clients = clients;
    }
}
