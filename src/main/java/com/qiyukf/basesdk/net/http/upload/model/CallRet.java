package com.qiyukf.basesdk.net.http.upload.model;

/**
 * The end of one upload: the caller's file parameter, the HTTP code (0 when no answer came) and the
 * answer's body.
 */
public class CallRet {
    private final Object fileParam;
    /**
     * 0 when no answer came: a cancel or an I/O failure, where response is null or the exception
     * text.
     */
    private final int httpCode;
    private final String response;

    public CallRet(Object fileParam, int httpCode, String response) {
        this.fileParam = fileParam;
        this.httpCode = httpCode;
        this.response = response;
    }

    public Object getFileParam() {
        return fileParam;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }
}
