/*
 * Callback run on the event loop once a ChannelFuture finishes, fails or is cancelled.
 */
package com.qiyukf.basesdk.net.socket.channel;

public interface ChannelListener {

	void onComplete(ChannelFuture future);

}
