/*
 * Singleton queue that shows popups one at a time. addTask appends a RunnableTask and binds it to
 * this manager. execute posts the head task to the main-thread Handler after that task's delay.
 * The task's done call frees the slot and starts the next task. The running field is the shared
 * gate, and clearAllTask drops both pending and running work.
 */
package com.zentavo.mobile;

import android.os.Handler;
import android.os.Looper;

import com.zentavo.mobile.log.SGLog;

import java.util.LinkedList;

/**
 * 弹窗队列：任务按加入顺序在主线程依次执行，一个任务调用 done() 后才开始下一个
 */
public class SGPopupManager {

    private static SGPopupManager instance;
    private final LinkedList<RunnableTask> tasks = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RunnableTask running;

    public static synchronized SGPopupManager getInstance() {
        if (instance == null) {
            instance = new SGPopupManager();
        }
        return instance;
    }

    /**
     * Adding a task starts nothing until execute is called. The method returns this, so
     * addTask(a).addTask(b).execute() chains.
     */
    public synchronized SGPopupManager addTask(RunnableTask task) {
        task.manager = this;
        tasks.add(task);
        return this;
    }

    /**
     * 没有任务在执行时，延时 delay 毫秒后执行队首任务
     */
    public synchronized void execute() {
        // While a task is running, further execute calls return at once, so only the first one
        // starts a task.
        if (running != null || tasks.isEmpty()) {
            return;
        }
        running = tasks.poll();
        handler.postDelayed(running, running.delay);
    }

    public synchronized void clearAllTask() {
        tasks.clear();
        if (running != null) {
            handler.removeCallbacks(running);
            // Detaching the manager turns a later done() from the cancelled task into a no-op, so
            // that task cannot start the next one in the queue.
            running.manager = null;
            running = null;
        }
    }

    private synchronized void finish(RunnableTask task) {
        // Only the current task can finish. A task that calls done twice, or after clearAllTask,
        // is ignored.
        if (running == task) {
            running = null;
            execute();
        }
    }

    public static class RunnableTask implements Runnable {
        private final long delay;
        private SGPopupManager manager;

        public RunnableTask(long delay) {
            this.delay = delay;
        }

        @Override
        public final void run() {
            // The slot stays taken until the subclass calls done; a doTask that never calls it
            // blocks every later task.
            doTask();
        }

        protected void doTask() {
            SGLog.i("popup task start");
        }

        protected void done() {
            SGPopupManager owner = manager;
            if (owner != null) {
                owner.finish(this);
            }
        }
    }
}
