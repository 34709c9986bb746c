/*
 * Persists NOS upload state in a SharedPreferences file named per app key. That state is the token
 * pool as one string, plus, for each file path, a resumable upload context and the token it was
 * started with. Every write uses commit(), so it finishes synchronously before returning.
 */
package com.qiyukf.basesdk.net.http.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.net.http.upload.model.NosToken;

public class UploadCache {

    private static final String KEY_TOKENS = "tokens";

    /**
     * Prefix for per-path keys, so path /sdcard/a.jpg is stored under fc//sdcard/a.jpg.
     */
    private static final String KEY_FILE_CONTEXT_PREFIX = "fc/";

    /**
     * Prefix for the per-path key holding the token of a resumable upload.
     */
    private static final String KEY_BREAK_OFFSET_PREFIX = "bo/";

    private SharedPreferences getSp() {
        return BaseSdk.getContext().getSharedPreferences("NimSDK_NOS_" + BaseSdk.getAppKey(), Context.MODE_PRIVATE);
    }

    public String queryTokens() {
        return getSp().getString(KEY_TOKENS, null);
    }

    public void saveTokens(String jSonToken) {
        Editor editor = getSp().edit();
        editor.putString(KEY_TOKENS, jSonToken);
        editor.commit();
    }

    public String queryFileContext(String path) {
        return getSp().getString(KEY_FILE_CONTEXT_PREFIX + path, null);
    }

    public void saveFileContext(String path, String context) {
        Editor editor = getSp().edit();
        editor.putString(KEY_FILE_CONTEXT_PREFIX + path, context);
        editor.commit();
    }

    public void removeFileContext(String path) {
        Editor editor = getSp().edit();
        editor.remove(KEY_FILE_CONTEXT_PREFIX + path);
        editor.commit();
    }

    /**
     * Returns null when no token is saved for this path. Otherwise the stored string is parsed
     * back into a token.
     */
    public NosToken queryBreakUploadToken(String path) {
        NosToken token = null;
        String tokenString = getSp().getString(KEY_BREAK_OFFSET_PREFIX + path, null);
        if (tokenString != null) {
            token = NosToken.parseTokenFromString(tokenString);
        }
        return token;
    }

    public void saveBreakUploadToken(String path, NosToken token) {
        Editor editor = getSp().edit();
        editor.putString(KEY_BREAK_OFFSET_PREFIX + path, NosToken.saveTokenToString(token));
        editor.commit();
    }

    public void removeBreakUploadToken(String path) {
        Editor editor = getSp().edit();
        editor.remove(KEY_BREAK_OFFSET_PREFIX + path);
        editor.commit();
    }
}
