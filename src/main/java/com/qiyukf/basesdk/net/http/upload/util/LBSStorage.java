package com.qiyukf.basesdk.net.http.upload.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the upload node the NOS LBS named, until an upload fails and it is cleared.
 */
public class LBSStorage {

    /**
     * A private preferences file, so the node outlives the process.
     */
    private static final String PREFS = "NimSDK_NOS_LBS";

    private static final String KEY_UPLOAD = "upload";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Null when none is kept.
     */
    public static String getUploadNode(Context context) {
        return getSp(context).getString(KEY_UPLOAD, null);
    }

    public static void saveUploadNode(Context context, String node) {
        // commit() writes synchronously, so the node is stored before the upload goes on.
        getSp(context).edit().putString(KEY_UPLOAD, node).commit();
    }

    public static void clearLbsIP(Context context) {
        getSp(context).edit().remove(KEY_UPLOAD).commit();
    }
}
