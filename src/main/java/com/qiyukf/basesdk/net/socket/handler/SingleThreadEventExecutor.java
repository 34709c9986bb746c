package com.qiyukf.basesdk.net.socket.handler;

import android.os.SystemClock;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.net.socket.channel.DelayTask;

import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs the subclass's run() loop and every submitted task on one thread, started by the first
 * execute(). Delayed tasks wait in a queue ordered by due time (SystemClock.elapsedRealtime()) and
 * are moved into the task queue by runAllTasks() once due.
 */
public abstract class SingleThreadEventExecutor {

    private static final String TAG = "socket";

    /**
     * isShuttingDown() compares with >=, so these values must stay in ascending order.
     */
    private static final int ST_NOT_STARTED = 1;
    private static final int ST_STARTED = 2;
    private static final int ST_SHUTTING_DOWN = 3;
    private static final int ST_TERMINATED = 4;

    /**
     * What delay() returns when no delayed task is queued; tasks and I/O still cut a wait short.
     */
    private static final long DEFAULT_DELAY_MILLIS = 1000;

    private final Queue<Runnable> taskQueue = new ConcurrentLinkedQueue<>();

    /**
     * Touched only on the loop thread; postDelayed() from another thread goes through execute().
     */
    private final PriorityQueue<DelayTask> delayedTaskQueue = new PriorityQueue<>();

    /**
     * Guards state, so a task is either queued before the loop terminates (and still runs) or
     * rejected.
     */
    private final Object stateLock = new Object();

    private volatile int state = ST_NOT_STARTED;
    /**
     * Null until the first execute(), so inEventLoop() is false for every caller before then.
     */
    private volatile Thread thread;

    /**
     * The loop; it must call runAllTasks() often and return once confirmShutdown() gives true.
     */
    protected abstract void run();

    /**
     * Called on the loop thread after run() has returned and the last tasks have run.
     */
    protected void cleanup() {
        // nothing
    }

    /**
     * Called after a task is queued or shutdown() is requested, so a run() blocked elsewhere can
     * return to its tasks.
     */
    protected void wakeup(boolean inEventLoop) {
        // nothing
    }

    public boolean inEventLoop() {
        return Thread.currentThread() == thread;
    }

    protected boolean hasTasks() {
        return !taskQueue.isEmpty();
    }

    /**
     * Runs the tasks queued at the time of the call, after moving due delayed tasks into the
     * queue; tasks they queue wait for the next call. Returns true if any task ran.
     */
    protected boolean runAllTasks() {
        fetchDelayedTasks();
        int count = taskQueue.size();
        // The count is fixed at entry, so a task that queues itself again cannot keep this call
        // going forever.
        for (int i = 0; i < count; i++) {
            // Only the loop thread polls, so each of the counted tasks is still there.
            Runnable task = taskQueue.poll();
            try {
                task.run();
            } catch (Throwable t) {
                NimLog.w(TAG, "A task raised an exception.", t);
            }
        }
        return count > 0;
    }

    private void fetchDelayedTasks() {
        long now = SystemClock.elapsedRealtime();
        DelayTask task;
        // Tasks due exactly now are moved too; the queue head is the earliest due.
        while ((task = delayedTaskQueue.peek()) != null && task.getExecuteTime() <= now) {
            taskQueue.offer(delayedTaskQueue.poll());
        }
    }

    /**
     * Milliseconds until the next delayed task is due, at most 0 if one is due already or the
     * loop is shutting down.
     */
    protected long delay() {
        if (isShuttingDown()) {
            return 0;
        }
        DelayTask task = delayedTaskQueue.peek();
        if (task == null) {
            return DEFAULT_DELAY_MILLIS;
        }
        // Negative when overdue: a task due at 5000 with now at 5200 gives -200.
        return task.getExecuteTime() - SystemClock.elapsedRealtime();
    }

    public void postDelayed(final DelayTask task) {
        if (inEventLoop()) {
            // From another thread the offer is sent through execute(), as PriorityQueue is not
            // thread-safe.
            delayedTaskQueue.offer(task);
        } else {
            execute(new Runnable() {
                @Override
                public void run() {
                    delayedTaskQueue.offer(task);
                }
            });
        }
    }

    /**
     * Queues the task and starts the loop thread on first use; throws RejectedExecutionException
     * once the loop has terminated.
     */
    public void execute(Runnable task) {
        if (task == null) {
            throw new NullPointerException("task");
        }
        boolean inEventLoop = inEventLoop();
        synchronized (stateLock) {
            if (state == ST_TERMINATED) {
                throw new RejectedExecutionException("event loop terminated");
            }
            taskQueue.offer(task);
            // Started under the lock, so two first calls start only one thread.
            if (state == ST_NOT_STARTED) {
                startThread();
            }
        }
        // Called outside the lock so a wakeup that blocks does not hold up other callers.
        wakeup(inEventLoop);
    }

    private void startThread() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SingleThreadEventExecutor.this.run();
                } catch (Throwable t) {
                    NimLog.w(TAG, "Unexpected exception from an event loop.", t);
                } finally {
                    // After this every execute() throws; tasks queued before it are run by the
                    // call below.
                    synchronized (stateLock) {
                        state = ST_TERMINATED;
                    }
                    try {
                        // tasks queued before the state changed are still run
                        runAllTasks();
                    } finally {
                        cleanup();
                    }
                }
            }
        }, getClass().getSimpleName());
        // Runs under stateLock from execute(); the state is set before the thread starts, so
        // shutdown() sees a started loop.
        state = ST_STARTED;
        thread.start();
    }

    protected boolean isShuttingDown() {
        return state >= ST_SHUTTING_DOWN;
    }

    /**
     * For run() once isShuttingDown(): drops delayed tasks and runs the queued ones. True means
     * nothing was left to run, so run() may return; false asks for one more loop turn.
     */
    protected boolean confirmShutdown() {
        if (!isShuttingDown()) {
            return false;
        }
        // Delayed tasks not yet due never run once shutdown starts.
        delayedTaskQueue.clear();
        // True only after a pass that ran nothing.
        return !runAllTasks();
    }

    /**
     * Asks the loop to stop: run() ends at its next turn, then cleanup() runs. A loop that never
     * started is cleaned up at once.
     */
    public void shutdown() {
        boolean inEventLoop = inEventLoop();
        boolean started;
        synchronized (stateLock) {
            if (state >= ST_SHUTTING_DOWN) {
                return;
            }
            started = state == ST_STARTED;
            // A loop that never started goes straight to terminated, and later execute() calls
            // throw.
            state = started ? ST_SHUTTING_DOWN : ST_TERMINATED;
        }
        if (started) {
            wakeup(inEventLoop);
        } else {
            // Here cleanup() runs on the caller's thread, as no loop thread exists.
            cleanup();
        }
    }
}
