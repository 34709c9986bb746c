/*
 * Holds one upload token (the token string, a bucket, an expiry value and an object name) and
 * converts tokens to and from JSON text. load turns a JSON array string into a list, and save
 * turns a list back into one. saveTokenToString and parseTokenFromString do the same for a single
 * token. Both directions go through the private helpers tokenToJson and jsonToToken, which share
 * the key constants.
 */
package com.qiyukf.basesdk.net.http.upload.model;

import android.text.TextUtils;

import com.qiyukf.basesdk.utils.JSONHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  NOS 上传 Token 实体类
 *
 */
public class NosToken {
    /**
     * Each key is used for both writing and reading, so changing one makes strings saved under the
     * old key read back without that field.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_BUCKET = "bucket";
    private static final String KEY_EXPIRE = "expire";
    private static final String KEY_OBJ_NAME = "obj";

    //用于上传的token
    private String token;
    //bucket名
    private String bucket;
    //token过期时间
    private int expire;
    //对象名称
    private String objectName;  //序列化时的 key 为 obj

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    //以下方法用于 token 的序列化和反序列化

    public static List<NosToken> load(String tokens) {
        List<NosToken> result = new ArrayList<>();
        // A null or empty string skips parsing and yields an empty list.
        if (!TextUtils.isEmpty(tokens)) {
            // Any exception, such as a string that is not an array or an element that is not an
            // object, stops the loop silently; tokens added before it are kept, so a bad third
            // element still returns the first two tokens.
            try {
                JSONArray array = JSONHelper.parseArray(tokens);
                for (int i = 0; i < array.length(); ++i) {
                    NosToken token = jsonToToken(array.getJSONObject(i));
                    // jsonToToken returns null only when it is given a null object.
                    if (token != null) {
                        result.add(token);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public static String save(List<NosToken> tokens) {
        JSONArray array = new JSONArray();
        // The list itself must be non-null, since the loop iterates it; null entries are skipped
        // because tokenToJson returns null for them.
        for (NosToken token : tokens) {
            JSONObject json = tokenToJson(token);
            if (json != null) {
                array.put(json);
            }
        }
        return array.toString();
    }

    public static String saveTokenToString(NosToken token) {
        // The token must be non-null: tokenToJson returns null for null, and calling toString on
        // that throws NullPointerException.
        return tokenToJson(token).toString();
    }

    public static NosToken parseTokenFromString(String content) {
        // Returns null whenever JSONHelper.parse hands back null, through the null check in
        // jsonToToken.
        return jsonToToken(JSONHelper.parse(content));
    }

    private static JSONObject tokenToJson(NosToken token) {
        if (token == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        JSONHelper.put(json, KEY_BUCKET, token.bucket);
        JSONHelper.put(json, KEY_TOKEN, token.token);
        JSONHelper.put(json, KEY_OBJ_NAME, token.objectName);
        JSONHelper.put(json, KEY_EXPIRE, token.expire);
        return json;
    }

    private static NosToken jsonToToken(JSONObject json) {
        if (json == null) {
            return null;
        }
        NosToken token = new NosToken();
        token.bucket = JSONHelper.getString(json, KEY_BUCKET);
        token.token = JSONHelper.getString(json, KEY_TOKEN);
        token.objectName = JSONHelper.getString(json, KEY_OBJ_NAME);
        token.expire = JSONHelper.getInt(json, KEY_EXPIRE);
        return token;
    }
}
