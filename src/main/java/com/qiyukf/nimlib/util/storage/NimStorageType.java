/*
 * Names the subdirectories under the SDK storage root, each a relative path ending in "/", and the
 * free-space threshold checked before writing.
 */
package com.qiyukf.nimlib.util.storage;

/**
 * SDK 存储根目录下的各类文件目录
 */
public enum NimStorageType {
    TYPE_FILE("file/"),
    TYPE_IMAGE("image/"),
    TYPE_AUDIO("audio/"),
    TYPE_VIDEO("video/"),
    TYPE_THUMB_IMAGE("thumb/"),
    TYPE_THUMB_VIDEO("thumb_video/");

    private final String directory;

    NimStorageType(String directory) {
        this.directory = directory;
    }

    /**
     * 相对存储根目录的子目录，以 / 结尾
     */
    String getDirectory() {
        return directory;
    }

    /**
     * 写入前至少要剩余的空间（字节）
     */
    public long getStorageMinSize() {
        // Every type returns the same NimStorageUtil threshold.
        return NimStorageUtil.THRESHOLD_MIN_SPACE;
    }
}
