/*
 * Holds the token, bucket and object name that Util.checkParameters requires, plus what
 * NosUploader adds to chunk requests.
 */
package com.qiyukf.basesdk.net.http.upload.model;

import java.util.Map;

/**
 * The object to upload: token, bucket, object name and what is sent with it (MD5, content type,
 * user metadata as x-nos-meta-* headers).
 */
public class WanNOSObject {
    private final String uploadToken;
    private final String nosBucketName;
    private final String nosObjectName;
    /**
     * NosUploader sends this as Content-MD5 only on the chunk marked complete; when it is empty,
     * no header is sent.
     */
    private final String contentMD5;
    /**
     * May be null; each entry becomes an x-nos-meta-{key} header on every chunk.
     */
    private final Map<String, String> userMetadata;
    /**
     * The only mutable field, set after construction. NosUploader sends it as Content-Type on each
     * chunk when it is not empty.
     */
    private String contentType;

    public WanNOSObject(String uploadToken, String nosBucketName, String nosObjectName, String contentMD5, Map<String, String> userMetadata) {
        this.uploadToken = uploadToken;
        this.nosBucketName = nosBucketName;
        this.nosObjectName = nosObjectName;
        this.contentMD5 = contentMD5;
        this.userMetadata = userMetadata;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public String getNosBucketName() {
        return nosBucketName;
    }

    public String getNosObjectName() {
        return nosObjectName;
    }

    public String getContentMD5() {
        return contentMD5;
    }

    public Map<String, String> getUserMetadata() {
        return userMetadata;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
