package com.qiyukf.basesdk.net.http.upload.exception;

/**
 * Checked exception for upload parameters that cannot be used, thrown before any request is made.
 */
public class InvalidParameterException extends Exception {
    private static final long serialVersionUID = 4710921823504120837L;

    /**
     * The message names what was missing, such as the file path.
     */
    public InvalidParameterException(String s) {
        super(s);
    }
}
