/*
 * Callback that installs handlers into a pipeline before connecting.
 */
package com.qiyukf.basesdk.net.socket.channel;

public interface ChannelInitializer

{
	void addControllers(ChannelPipeline pipeline);
}
