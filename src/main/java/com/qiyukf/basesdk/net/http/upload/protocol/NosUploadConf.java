package com.qiyukf.basesdk.net.http.upload.protocol;

/**
 * Chunk size and timeouts of NOS uploads.
 */
public class NosUploadConf {

    /**
     * 128 KiB is 131072 bytes per request; timeouts below are 10 s to connect and 30 s to read.
     */
    private int chunkSize = 128 * 1024;

    private int connectionTimeout = 10 * 1000;

    private int soTimeout = 30 * 1000;

    /**
     * Bytes sent per request.
     */
    public int getChunkSize() {
        return chunkSize;
    }

    /**
     * Milliseconds.
     */
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Milliseconds to wait for an answer.
     */
    public int getSoTimeout() {
        return soTimeout;
    }
}
