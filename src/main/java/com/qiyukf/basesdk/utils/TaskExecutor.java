/*
 * Runs submitted Runnables on a named pool of daemon threads, ordered by priority and then by
 * submission order. startup() builds the ThreadPoolExecutor, and execute() wraps each task in a
 * PriorityTask so the PriorityBlockingQueue can order it. shutdown() stops the pool and drops the
 * reference, so tasks are discarded until startup() runs again. The executor field is read and
 * replaced only inside synchronized methods, so a submission cannot race a shutdown.
 */
package com.qiyukf.basesdk.utils;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 命名线程池：任务按优先级（大者先）再按提交顺序执行；startup 之前及 shutdown 之后提交的任务被丢弃
 */
public class TaskExecutor {

    public static class Config {
        public final int core;
        public final int max;
        public final int keepAliveSeconds;

        public Config(int core, int max, int keepAliveSeconds) {
            this.core = core;
            this.max = max;
            this.keepAliveSeconds = keepAliveSeconds;
        }
    }

    public static final int PRIORITY_NORMAL = 0;

    public static final Config defaultConfig = new Config(3, 3, 60);

    public static final Config singleThreadConfig = new Config(1, 1, 60);

    private final String name;
    private final Config config;
    private ThreadPoolExecutor executor;

    public TaskExecutor(String name, Config config, boolean startup) {
        this.name = name;
        this.config = config;
        if (startup) {
            startup();
        }
    }

    public synchronized void startup() {
        // A pool that was already shut down is replaced, and a running one is kept. Math.max below
        // keeps the maximum at least the core size, which ThreadPoolExecutor requires.
        if (executor == null || executor.isShutdown()) {
            // PriorityBlockingQueue 无界，线程数保持为 core；core 线程空闲超时后退出
            executor = new ThreadPoolExecutor(config.core, Math.max(config.core, config.max), config.keepAliveSeconds,
                    TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory(name));
            // This lets even core threads exit after keepAliveSeconds idle, so an idle executor
            // holds no threads. It needs a keep-alive above zero, or the call throws.
            executor.allowCoreThreadTimeOut(true);
        }
    }

    public synchronized void shutdown() {
        if (executor != null) {
            // Tasks already queued still run; only new submissions are refused.
            executor.shutdown();
            executor = null;
        }
    }

    public void execute(Runnable runnable) {
        execute(runnable, PRIORITY_NORMAL);
    }

    public synchronized void execute(Runnable runnable, int priority) {
        if (executor == null) {
            return;
        }
        try {
            // Only tasks that wait in the queue are ordered. While fewer than core threads run, a
            // new task starts its own thread at once.
            executor.execute(new PriorityTask(runnable, priority));
        } catch (RejectedExecutionException ignored) {
            // 已关闭
        }
    }

    private static class PriorityTask implements Runnable, Comparable<PriorityTask> {
        private static final AtomicLong SEQ = new AtomicLong();

        private final Runnable runnable;
        private final int priority;
        /**
         * SEQ is shared by every executor, so each task gets a unique seq that grows with
         * submission order.
         */
        private final long seq = SEQ.getAndIncrement();

        PriorityTask(Runnable runnable, int priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(PriorityTask other) {
            if (priority != other.priority) {
                // A larger priority sorts first: priority 5 against 0 returns -1, so the 5 leaves
                // the queue first. Equal priorities fall back to seq, oldest first.
                return priority > other.priority ? -1 : 1;
            }
            return Long.compare(seq, other.seq);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();
        private final String name;

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names read TaskExecutor#name#1, #2 and so on. Each startup() makes a new factory, so
            // numbering restarts. Daemon threads do not keep the process alive.
            Thread thread = new Thread(r, "TaskExecutor#" + name + "#" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
