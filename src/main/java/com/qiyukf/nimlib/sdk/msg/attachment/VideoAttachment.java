/*
 * Video attachment that adds duration, width and height to the file fields FileAttachment reads
 * and writes. It stores them under the JSON keys dur, w and h, and picks the video storage
 * directories.
 */
package com.qiyukf.nimlib.sdk.msg.attachment;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.nimlib.util.storage.NimStorageType;
import com.qiyukf.unicorn.api.msg.attachment.FileAttachment;

import org.json.JSONObject;

/**
 * 视频附件，多出时长（毫秒）与宽高；缩略图（首帧）存在视频缩略图目录
 */
public class VideoAttachment extends FileAttachment {

    private static final long serialVersionUID = 1L;

    private static final String KEY_DURATION = "dur";
    private static final String KEY_WIDTH = "w";
    private static final String KEY_HEIGHT = "h";

    private long duration;
    private int width;
    private int height;

    /**
     * Parses the attach string once and passes the object on, so super and the three extra fields
     * read the same JSON.
     */
    public VideoAttachment(String attach) {
        this(JSONHelper.parse(attach));
    }

    private VideoAttachment(JSONObject json) {
        super(json);
        duration = JSONHelper.getLong(json, KEY_DURATION);
        width = JSONHelper.getInt(json, KEY_WIDTH);
        height = JSONHelper.getInt(json, KEY_HEIGHT);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The full video and its thumbnail go to separate storage types.
     */
    @Override
    protected NimStorageType storageType() {
        return NimStorageType.TYPE_VIDEO;
    }

    @Override
    protected NimStorageType thumbStorageType() {
        return NimStorageType.TYPE_THUMB_VIDEO;
    }

    /**
     * Appends the three fields after the superclass fields, so a round trip through the attach
     * string keeps them. The send flag only changes what super writes; these three are always
     * written.
     */
    @Override
    protected JSONObject toJsonObject(boolean send) {
        JSONObject json = super.toJsonObject(send);
        JSONHelper.put(json, KEY_DURATION, duration);
        JSONHelper.put(json, KEY_WIDTH, width);
        JSONHelper.put(json, KEY_HEIGHT, height);
        return json;
    }
}
