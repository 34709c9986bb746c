package com.qiyukf.unicorn.protocol;

import android.net.Uri;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.basesdk.utils.file.FileUtil;
import com.qiyukf.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.unicorn.UnicornImpl;
import com.qiyukf.unicorn.model.CompanySettingResponse;
import com.qiyukf.unicorn.protocol.attach.AttachObjectParser;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The customer-service server's web API over HTTP, blocking (call it off the UI thread): GET
 * UnicornImpl.getDomain() + path with the app key as "appkey"; the server answers
 * {"code":200,"result":{...}}.
 */
public class YSFClient {

    private static final String TAG = "YSFClient";
    /**
     * In milliseconds, applied separately to connecting and to every read.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * The company's UI settings, or null when the server cannot be asked or refuses.
     */
    public static CompanySettingResponse getCompanySetting() {
        // Every failure (network, HTTP status, body code) arrives here as null, so a null check
        // covers them all.
        JSONObject result = get("/webapi/sdk/company/setting");
        if (result == null) {
            return null;
        }
        CompanySettingResponse response = new CompanySettingResponse();
        AttachObjectParser.parseObject(response, result);
        return response;
    }

    /**
     * A new IM account of this app key for the app's user ("accid", "token"), or null.
     */
    public static LoginInfo createAccount() {
        JSONObject result = get("/webapi/user/create");
        // Both accid and token must be present, or no LoginInfo is made.
        String account = JSONHelper.getString(result, "accid");
        String token = JSONHelper.getString(result, "token");
        return account == null || token == null ? null : new LoginInfo(account, token, UnicornImpl.getAppKey());
    }

    private static JSONObject get(String path) {
        HttpURLConnection connection = null;
        try {
            // The path is appended to the domain as plain text, so the domain must hold scheme and
            // host without a trailing slash; appendQueryParameter encodes the app key.
            Uri uri = Uri.parse(UnicornImpl.getDomain() + path).buildUpon()
                    .appendQueryParameter("appkey", UnicornImpl.getAppKey()).build();
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A non-200 HTTP status is logged and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                NimLog.e(TAG, path + " answered " + connection.getResponseCode());
                return null;
            }
            JSONObject answer = JSONHelper.parse(FileUtil.readUtf8(connection.getInputStream()));
            // The body's own "code" is checked separately from the HTTP status; both must be 200.
            if (JSONHelper.getInt(answer, "code") != 200) {
                NimLog.e(TAG, path + " refused: " + answer);
                return null;
            }
            return JSONHelper.getJSONObject(answer, "result");
        } catch (Exception e) {
            NimLog.e(TAG, path + " failed", e);
            return null;
        } finally {
            // Runs on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
