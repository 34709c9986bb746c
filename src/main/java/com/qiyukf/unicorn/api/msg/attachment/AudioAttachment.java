/*
 * Builds an audio attachment from the message's attach JSON string. FileAttachment's constructor
 * reads the file fields, and this class adds the "dur" key. toJsonObject writes "dur" back on top
 * of the file fields, so the length survives a save or a send.
 */
package com.qiyukf.unicorn.api.msg.attachment;

import com.qiyukf.basesdk.utils.JSONHelper;
import com.qiyukf.nimlib.util.storage.NimStorageType;

import org.json.JSONObject;

/**
 * 语音附件，多出时长（毫秒）
 */
public class AudioAttachment extends FileAttachment {

    private static final long serialVersionUID = 1L;

    private static final String KEY_DURATION = "dur";

    private long duration;

    public AudioAttachment(String attach) {
        this(JSONHelper.parse(attach));
    }

    private AudioAttachment(JSONObject json) {
        // The base constructor runs first and reads the shared file keys from the same JSON
        // object.
        super(json);
        duration = JSONHelper.getLong(json, KEY_DURATION);
    }

    /**
     * Length in milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    @Override
    protected NimStorageType storageType() {
        // The storage kind FileAttachment gets from this subclass, here audio.
        return NimStorageType.TYPE_AUDIO;
    }

    @Override
    protected JSONObject toJsonObject(boolean send) {
        JSONObject json = super.toJsonObject(send);
        // Added after super.toJsonObject, so both the send form and the stored form carry the
        // length.
        JSONHelper.put(json, KEY_DURATION, duration);
        return json;
    }
}
