/*
 * Reads its fields from a JSON string through JSONHelper and writes them back through
 * toJsonObject, with the same keys both ways. Local paths are derived rather than stored.
 * getPathForSave uses the explicit path when there is one, otherwise the storage directory of
 * storageType() plus getFileName(), and getPath checks that the file exists. Subclasses change the
 * directories by overriding storageType and thumbStorageType, and add fields by overriding
 * toJsonObject.
 */
package com.qiyukf.unicorn.api.msg.attachment;

import android.text.TextUtils;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.nimlib.util.storage.NimStorageType;
import com.qiyukf.nimlib.util.storage.NimStorageUtil;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件附件，也是图片、语音、视频附件的基类。下载后的文件存在 NimStorageUtil 的目录里，
 * 文件名取 md5（没有时取 url 的 MD5）加扩展名；本端发出的文件用它的本地路径
 */
public class FileAttachment implements MsgAttachment {

    private static final long serialVersionUID = 1L;

    /**
     * Keys shared by the constructor and toJsonObject, so stored JSON and sent JSON use one
     * format.
     */
    private static final String KEY_PATH = "path";
    private static final String KEY_NAME = "name";
    private static final String KEY_SIZE = "size";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_EXT = "ext";
    private static final String KEY_EXPIRE = "expire";

    /**
     * Set for a file this side sent. toJson(true) leaves it out, because the path only means
     * something on this device.
     */
    private String path;
    private String displayName;
    private long size;
    private String md5;
    private String url;
    private String extension;
    private long expire;

    public FileAttachment(String attach) {
        this(JSONHelper.parse(attach));
    }

    /**
     * json 为 null 时各字段为空
     */
    protected FileAttachment(JSONObject json) {
        path = JSONHelper.getString(json, KEY_PATH);
        displayName = JSONHelper.getString(json, KEY_NAME);
        size = JSONHelper.getLong(json, KEY_SIZE);
        md5 = JSONHelper.getString(json, KEY_MD5);
        url = JSONHelper.getString(json, KEY_URL);
        extension = JSONHelper.getString(json, KEY_EXT);
        expire = JSONHelper.getLong(json, KEY_EXPIRE);
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * 过期时刻（毫秒），0 为未给出
     */
    public long getExpire() {
        return expire;
    }

    /**
     * 文件已在本地时为其路径，否则为 null
     */
    public String getPath() {
        return existing(getPathForSave());
    }

    /**
     * 文件应存放的路径；存储未初始化或没有可用文件名时为 null
     */
    public String getPathForSave() {
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        return NimStorageUtil.getWritePath(getFileName(), storageType());
    }

    public String getThumbPath() {
        return existing(getThumbPathForSave());
    }

    public String getThumbPathForSave() {
        // Uses the same file name as the main file but never the explicit path: a path of
        // /sdcard/a.jpg gives a.jpg in the thumbnail directory.
        return NimStorageUtil.getWritePath(getFileName(), thumbStorageType());
    }

    protected NimStorageType storageType() {
        return NimStorageType.TYPE_FILE;
    }

    protected NimStorageType thumbStorageType() {
        return NimStorageType.TYPE_THUMB_IMAGE;
    }

    @Override
    public String toJson(boolean send) {
        return toJsonObject(send).toString();
    }

    /**
     * 子类在此加上自己的字段；空值不写
     */
    protected JSONObject toJsonObject(boolean send) {
        JSONObject json = new JSONObject();
        if (!send) {
            JSONHelper.put(json, KEY_PATH, path);
        }
        JSONHelper.put(json, KEY_NAME, displayName);
        JSONHelper.put(json, KEY_SIZE, size);
        JSONHelper.put(json, KEY_MD5, md5);
        JSONHelper.put(json, KEY_URL, url);
        JSONHelper.put(json, KEY_EXT, extension);
        // Written only when positive, so an expiry that was not given stays absent; size is always
        // written.
        if (expire > 0) {
            JSONHelper.put(json, KEY_EXPIRE, expire);
        }
        return json;
    }

    @Override
    public boolean countToUnread() {
        // File messages count toward unread, unlike the YsfAttachmentBase default.
        return true;
    }

    private String getFileName() {
        if (!TextUtils.isEmpty(path)) {
            return new File(path).getName();
        }
        // Example: md5 abc with extension pdf gives abc.pdf. An md5 containing a slash falls back
        // to the MD5 hex of the url.
        String name = isPlainName(md5) ? md5 : md5Hex(url);
        // An unsafe or empty extension leaves the name without one. With neither a usable md5 nor
        // a url, the result is null.
        if (name == null || !isPlainName(extension)) {
            return name;
        }
        return name + "." + extension;
    }

    /**
     * Rejects path separators and dot names, so the result stays a single name inside the storage
     * directory.
     */
    private static boolean isPlainName(String part) {
        return !TextUtils.isEmpty(part) && !part.contains("/") && !part.contains("\\")
                && !part.equals(".") && !part.equals("..");
    }

    private static String existing(String path) {
        return path != null && new File(path).exists() ? path : null;
    }

    private static String md5Hex(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a byte unsigned with two digits, so -1 becomes ff and 10 becomes 0a;
                // the whole digest gives 32 lowercase characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Treated like an empty url, so getFileName then has no name.
            return null;
        }
    }
}
