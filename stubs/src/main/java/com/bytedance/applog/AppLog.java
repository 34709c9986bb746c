// Stand-in for the ad-attribution analytics SDK (AppLog). Nothing is sent anywhere: events are
// kept in memory (getEvents) and written to the log and to the configured ILogger.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    private static final String TAG = "AppLogStandIn";
    private static final List<String> EVENTS = new ArrayList<>();
    private static InitConfig config;
    private static String userUniqueId;

    public static void setEncryptAndCompress(boolean enable) {
        log("encryptAndCompress=" + enable);
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init " + initConfig);
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        log("userUniqueID=" + id);
    }

    public static void onResume(Context context) {
        record("resume", null);
    }

    public static void onPause(Context context) {
        record("pause", null);
    }

    public static void onEventV3(String event, JSONObject params) {
        record(event, params);
    }

    /** The events recorded since start, oldest first, as "name params". */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(EVENTS);
    }

    private static synchronized void record(String event, JSONObject params) {
        String entry = event + (params == null ? "" : " " + params) + (userUniqueId == null ? "" : " uid=" + userUniqueId);
        EVENTS.add(entry);
        log("event " + entry);
    }

    private static void log(String msg) {
        Log.i(TAG, msg);
        if (config != null && config.getLogger() != null) {
            config.getLogger().log(msg, null);
        }
    }
}
