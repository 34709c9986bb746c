/*
 * Runnable with an absolute due time and a cancel flag. compareTo orders tasks by due time,
 * earliest first, and equal times compare as 0.
 */
package com.qiyukf.basesdk.net.socket.channel;

public abstract class DelayTask implements Runnable, Comparable<DelayTask> {

	private long executeTime;
	private boolean cancelled;

	public DelayTask(long executeTime) {
		this.executeTime = executeTime;
	}

	public long getExecuteTime() {
		return executeTime;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public int compareTo(DelayTask task) {
		if (executeTime == task.executeTime) {
			return 0;
		}
		return executeTime > task.executeTime ? 1 : -1;
	}

}
