/*
 * Unchecked exception for channel failures, such as a second connect request while one is still
 * pending.
 */
package com.qiyukf.basesdk.net.socket.channel;

public class ChannelException extends RuntimeException {

	public ChannelException() {
	}

	public ChannelException(String message, Throwable cause) {
		super(message, cause);
	}

	public ChannelException(String s) {
		super(s);
	}

	public ChannelException(Throwable cause) {
		super(cause);
	}
}
