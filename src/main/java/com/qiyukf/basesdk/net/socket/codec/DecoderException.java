/*
 * Unchecked exception raised when decoding inbound bytes fails; ByteToMessageDecoder also wraps
 * other failures in it.
 */
package com.qiyukf.basesdk.net.socket.codec;

public class DecoderException extends RuntimeException {

    private static final long serialVersionUID = 6926716840699621852L;

    public DecoderException() {
    }

    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecoderException(String message) {
        super(message);
    }

    public DecoderException(Throwable cause) {
        super(cause);
    }

}
