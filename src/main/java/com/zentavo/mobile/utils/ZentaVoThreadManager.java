/*
 * Supplies one shared executor of at most four daemon threads for background work. Extra tasks
 * wait in an unbounded queue instead of being rejected, and idle threads, core ones included, exit
 * after 30 seconds.
 */
package com.zentavo.mobile.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 后台线程池，网络请求都在这里执行
 */
public class ZentaVoThreadManager {

    private static final AtomicInteger COUNT = new AtomicInteger();

    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Threads are named zentavo-1, zentavo-2 and so on, and the counter keeps rising as
            // timed-out threads are replaced.
            Thread thread = new Thread(r, "zentavo-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    static {
        THREAD_POOL_EXECUTOR.allowCoreThreadTimeOut(true);
    }
}
