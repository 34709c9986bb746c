/*
 * A checked exception with no state beyond Exception; its constructors only forward the message
 * and cause, so throwing methods must declare it.
 */
package com.qiyukf.basesdk.net.http.upload.exception;

public class InvalidOffsetException extends Exception {
    /**
     * Pins the serialization identity of this exception class.
     */
    private static final long serialVersionUID = -2354050554608013051L;

    public InvalidOffsetException () {
        super();
    }

    public InvalidOffsetException(String s) {
        super(s);
    }

    public InvalidOffsetException(Throwable cause) {
        super(cause);
    }

    public InvalidOffsetException(String message, Throwable cause) {
        super(message, cause);
    }
}
