/*
 * Static slots for the SDK's internal listeners, plus their interfaces. The login listener is a
 * main-looper Handler, so a code posted from any thread reaches finishLoginProcess or
 * finishLogoutProcess on the main thread.
 */
package com.zentavo.mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * SDK 内部回调的集合
 */
public class ZentaVoCallBackListener {

    /**
     * Public mutable statics. Each holds one listener, and assigning a new one replaces the
     * previous one.
     */
    public static OnLoginProcessListener mOnLoginProcessListener;
    public static OnCallbackListener mLogoutListener;
    public static OnCallbackListener mRegisterListener;
    public static OnExitPlatformListener mExitPlatformListener;

    public interface OnCallbackListener {
        void callback(int code);
    }

    public interface OnExitPlatformListener {
        void onExitPlatform();
    }

    public interface OnPayProcessListener {
        void finishPayProcess(int code);
    }

    /**
     * 登录流程结果。各处通过 sendEmptyMessage(code) 投递：-81 为注销成功，其他为登录结果码（0 成功）。
     */
    public abstract static class OnLoginProcessListener extends Handler {

        public static final int LOGOUT_SUCCESS = -81;

        public OnLoginProcessListener() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Only -81 goes to the logout branch; every other value, including non-zero failure
            // codes, goes to finishLoginProcess.
            if (msg.what == LOGOUT_SUCCESS) {
                finishLogoutProcess(msg.what);
            } else {
                finishLoginProcess(msg.what);
            }
        }

        public abstract void finishLoginProcess(int code);

        public abstract void finishLogoutProcess(int code);
    }
}
