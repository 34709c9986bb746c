/*
 * A checked exception that adds no state of its own; each constructor passes its message, its
 * cause or both unchanged to Exception.
 */
package com.qiyukf.basesdk.net.http.upload.exception;

public class InvalidChunkSizeException extends Exception {
    /**
     * Fixes the serialized form so instances written by one build can be read back by another.
     */
    private static final long serialVersionUID = -9081338843636519886L;

    public InvalidChunkSizeException () {
        super();
    }

    public InvalidChunkSizeException(String s) {
        super(s);
    }

    public InvalidChunkSizeException(Throwable cause) {
        super(cause);
    }

    public InvalidChunkSizeException(String message, Throwable cause) {
        super(message, cause);
    }
}
