package com.qiyukf.nimlib.config;

import com.qiyukf.basesdk.log.NimLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进程的 SDK 配置。序列化形式为 JSON 对象，每个进程的配置在以进程名为键的子对象里
 */
public abstract class SDKConfig {

    /**
     * Never null, since a read replaces it only with a non-null object.
     */
    private JSONObject config = new JSONObject();

    /**
     * 本配置所属的进程名
     */
    abstract String process();

    /**
     * 取 str 中键为 key 的配置；str 不是 JSON 或没有该键时保留原配置
     */
    void readFromSerialString(String str, String key) {
        try {
            // optJSONObject gives null when the key is missing or not an object; the old config is
            // then kept.
            JSONObject part = new JSONObject(str).optJSONObject(key);
            if (part != null) {
                config = part;
            }
        } catch (JSONException e) {
            // Malformed input is only logged.
            NimLog.e("SDKConfig", "bad config for " + process() + ": " + str, e);
        }
    }
}
