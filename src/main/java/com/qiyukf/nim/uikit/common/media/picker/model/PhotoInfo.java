package com.qiyukf.nim.uikit.common.media.picker.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * A picked photo: its file path and, under scoped storage, its content Uri (kept as a string so
 * the photo list can be serialised).
 */
public class PhotoInfo implements Serializable {

    /**
     * Changing it makes PhotoInfo objects serialised earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private final String absolutePath;

    /**
     * Stored as text because android.net.Uri is not Serializable.
     */
    private final String uri;

    public PhotoInfo(String absolutePath, Uri uri) {
        this.absolutePath = absolutePath;
        this.uri = uri == null ? null : uri.toString();
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public Uri getUri() {
        // Parsed on each call, so every call returns a new Uri.
        return uri == null ? null : Uri.parse(uri);
    }
}
