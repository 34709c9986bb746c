package com.qiyukf.nimlib.push.net.lbs;

import android.net.Uri;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.file.FileUtil;
import com.qiyukf.nimlib.SDKCache;
import com.qiyukf.nimlib.config.Servers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Finds the link address through the LBS: GET Servers.getLBS() (k = app key, id = account)
 * answers {"link":["ip:port", ...]} and the first entry is used. The answer is kept until
 * resetAll; when the LBS cannot be asked, Servers.getLink() is used and the LBS is asked again
 * next time.
 */
public class LbsManager {

    /**
     * Milliseconds, for connect and for read each.
     */
    private static final int TIMEOUT = 10 * 1000;

    private static LbsManager instance;

    /**
     * Null until queried, after resetAll, or when the last query failed.
     */
    private LinkAddress link;

    public static synchronized LbsManager sharedInstance() {
        if (instance == null) {
            instance = new LbsManager();
        }
        return instance;
    }

    /**
     * Forgets the LBS answer, e.g. on another network or after a failed connect.
     */
    public synchronized void resetAll() {
        link = null;
    }

    /**
     * Blocks on the LBS request when there is no answer kept, so never call it on the main thread.
     */
    public synchronized LinkAddress getLinkAddress() {
        if (link == null) {
            // A failed query leaves this null, so the next call asks again.
            link = query();
        }
        if (link != null) {
            return link;
        }
        NimLog.i("core", "lbs unavailable, use default link " + Servers.getLink());
        // Not kept, so each call asks the LBS first.
        return new LinkAddress(Servers.getLink());
    }

    private static LinkAddress query() {
        HttpURLConnection connection = null;
        try {
            Uri.Builder uri = Uri.parse(Servers.getLBS()).buildUpon();
            uri.appendQueryParameter("k", BaseSdk.getAppKey());
            // The account is sent only when one is known.
            if (SDKCache.getAccount() != null) {
                uri.appendQueryParameter("id", SDKCache.getAccount());
            }
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                NimLog.e("core", "lbs answered " + connection.getResponseCode());
                return null;
            }
            JSONArray links = new JSONObject(FileUtil.readUtf8(connection.getInputStream())).getJSONArray("link");
            // An empty or missing "link" throws and is caught, which falls back to the default
            // link.
            LinkAddress address = new LinkAddress(links.getString(0));
            NimLog.i("core", "lbs link " + address);
            // An invalid entry counts as no answer.
            return address.isValid() ? address : null;
        } catch (Exception e) {
            NimLog.e("core", "lbs request failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
