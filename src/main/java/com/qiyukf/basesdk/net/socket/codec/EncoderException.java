/*
 * Unchecked exception raised when encoding an outbound message fails; MessageToByteEncoder also
 * wraps other failures in it.
 */
package com.qiyukf.basesdk.net.socket.codec;

public class EncoderException extends RuntimeException {

    private static final long serialVersionUID = -5086121160476476774L;

    public EncoderException() {
    }

    public EncoderException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncoderException(String message) {
        super(message);
    }

    public EncoderException(Throwable cause) {
        super(cause);
    }
}
