/*
 * Builds an image attachment from the message's attach JSON string. FileAttachment reads the file
 * fields, and this class adds the pixel size from "w" and "h". toJsonObject writes both keys back
 * on top of the file fields, so the size survives a round trip through storage or sending.
 */
package com.qiyukf.unicorn.api.msg.attachment;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.nimlib.util.storage.NimStorageType;

import org.json.JSONObject;

/**
 * 图片附件，多出图片的宽高（像素）
 */
public class ImageAttachment extends FileAttachment {

    private static final long serialVersionUID = 1L;

    private static final String KEY_WIDTH = "w";
    private static final String KEY_HEIGHT = "h";

    private int width;
    private int height;

    public ImageAttachment(String attach) {
        this(JSONHelper.parse(attach));
    }

    private ImageAttachment(JSONObject json) {
        super(json);
        // Read from the same JSON object after the base constructor has consumed its keys.
        width = JSONHelper.getInt(json, KEY_WIDTH);
        height = JSONHelper.getInt(json, KEY_HEIGHT);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    protected NimStorageType storageType() {
        // The storage kind FileAttachment gets from this subclass, here image.
        return NimStorageType.TYPE_IMAGE;
    }

    @Override
    protected JSONObject toJsonObject(boolean send) {
        JSONObject json = super.toJsonObject(send);
        // Width and height go into both the send form and the stored form.
        JSONHelper.put(json, KEY_WIDTH, width);
        JSONHelper.put(json, KEY_HEIGHT, height);
        return json;
    }
}
