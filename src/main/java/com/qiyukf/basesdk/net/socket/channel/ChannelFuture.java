/*
 * Holds the outcome of one asynchronous channel operation and runs its listeners on the channel's
 * event loop. setSuccess, setFailure or cancel completes it, and each of them then notifies every
 * registered listener. Listeners run directly when the caller is already on the loop, and
 * otherwise through Utils.executeIn. The listener list and the final cancel check are guarded by
 * this object's monitor.
 */
package com.qiyukf.basesdk.net.socket.channel;

import com.qiyukf.basesdk.net.socket.handler.NioEventLoop;
import com.qiyukf.basesdk.net.socket.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChannelFuture {

	/**
	 * Sentinels: SUCCESS stands in for a null result so isDone still becomes true, and CANCELED
	 * marks a cancel so isSuccess becomes false.
	 */
	private static final Result SUCCESS = new Result("SUCCESS");
	private static final Result CANCELED = new Result("CANCELED");

	private Channel channel;
	private NioEventLoop eventLoop;
	private Throwable cause;
	private List<ChannelListener> listeners;
	private Object result;

	public ChannelFuture(Channel channel) {
		this.channel = channel;
		// Read from the pipeline at construction, so the channel must already return its pipeline.
		eventLoop = channel.pipeline().eventLoop();
	}

	public Channel channel() {
		return channel;
	}

	/**
	 * A listener added after completion is called at once, so late listeners are not missed;
	 * a listener already registered before completion is ignored.
	 */
	public void addListener(final ChannelListener listener) {
		synchronized (this) {
			if (listeners == null) {
				listeners = new ArrayList<>();
			}
			if (listeners.contains(listener)) {
				return;
			}
			if (!isDone()) {
				listeners.add(listener);
				return;
			}
		}
		// Called after the synchronized block, so a late listener's callback never runs while
		// addListener holds this monitor.
		notifyLateListener(listener);
	}

	public synchronized void removeListener(final ChannelListener listener) {
		if (listeners == null) {
			return;
		}
		listeners.remove(listener);
	}

	public void setSuccess(Object result) {
		this.result = result == null ? SUCCESS : result;
		// Clears any earlier failure, so a success after a failure makes isSuccess true.
		cause = null;
		notifyListeners();
	}

	public void setFailure(Throwable cause) {
		this.cause = cause;
		notifyListeners();
	}

	public boolean isDone() {
		return result != null || cause != null;
	}

	public boolean isSuccess() {
		// Only a failure or a cancel makes this false; an unfinished future also reports true, so
		// check isDone first.
		return cause == null && result != CANCELED;
	}

	public boolean cancel() {
		// A quick check without the lock. It is repeated inside the lock so that of two racing
		// cancels only one sets CANCELED and returns true.
		if (isDone()) {
			return false;
		}
		synchronized (this) {
			if (isDone()) {
				return false;
			}
			result = CANCELED;
		}
		notifyListeners();
		return true;
	}

	private void notifyListeners() {
		if (eventLoop.inEventLoop()) {
			notifyListeners0();
		} else {
			Utils.executeIn(eventLoop, new Runnable() {
				@Override
				public void run() {
					notifyListeners0();
				}
			});
		}
	}

	/**
	 * Runs only on the event loop; it iterates a copy of the list taken under the lock.
	 */
	private void notifyListeners0() {
		List<ChannelListener> snapshot;
		synchronized (this) {
			if (listeners == null) {
				return;
			}
			snapshot = new ArrayList<>(listeners);
		}
		for (ChannelListener listener : snapshot) {
			listener.onComplete(this);
		}
	}

	private void notifyLateListener(final ChannelListener listener) {
		if (!isDone()) {
			return;
		}
		if (eventLoop.inEventLoop()) {
			listener.onComplete(this);
		} else {
			Utils.executeIn(eventLoop, new Runnable() {
				@Override
				public void run() {
					listener.onComplete(ChannelFuture.this);
				}
			});
		}
	}

	private static final class Result {

		String name;

		Result(String name) {
			this.name = name;
		}

		public String toString() {
			return "ChannelFutureResult " + name;
		}
	}
}
