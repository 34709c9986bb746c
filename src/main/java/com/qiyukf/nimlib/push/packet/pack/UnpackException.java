package com.qiyukf.nimlib.push.packet.pack;

/**
 * Malformed or truncated packet data. Unchecked, since PacketHeader.unmarshal and the response
 * classes pop fields without declaring it.
 */
public class UnpackException extends RuntimeException {

    /**
     * Carries only a message, with no cause attached.
     */
    public UnpackException(String message) {
        super(message);
    }
}
