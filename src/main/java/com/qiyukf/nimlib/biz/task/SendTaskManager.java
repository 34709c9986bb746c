/*
 * Tracks sent requests in a map keyed by serial id; each entry is a Pending that is also the timer
 * callback posted on a handler thread of its own. pend adds an entry and posts its timer, and
 * retrieveRequest lets the response's handler find the request. onProcessed removes the entry,
 * cancels its timer and calls onResult outside the lock. onLogin and onTimeout check again that
 * the map still holds the same Pending object, since answers, timeouts and re-sends race across
 * threads. startup must run before pend, which otherwise refuses every task.
 */
package com.qiyukf.nimlib.biz.task;

import android.os.Handler;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.utils.Handlers;
import com.qiyukf.nimlib.biz.handler.ResponseProcessListener;
import com.qiyukf.nimlib.biz.request.Request;
import com.qiyukf.nimlib.biz.response.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The UI side's requests waiting for their answer, by serial id. An answer with that serial id
 * ends the task (onResult, after the response's handler); a task not answered within its timeout
 * (seconds) gets onTimeout, which sends it again or reports 408.
 */
public class SendTaskManager implements ResponseProcessListener {

    /**
     * Holds at most one Pending per serial id. Every path that removes an entry also removes its
     * timer callback, except onTimeout, whose callback has already fired.
     */
    private final Map<Short, Pending> pendings = new HashMap<>();
    /**
     * Null until startup; while it is null, pend returns false.
     */
    private Handler timer;

    /**
     * The same object is both the map value and the posted Runnable. So removeCallbacks(pending)
     * cancels exactly this entry's timer, and identity checks tell a replaced entry from the
     * current one.
     */
    private class Pending implements Runnable {
        final short serialId;
        final SendTask task;

        Pending(short serialId, SendTask task) {
            this.serialId = serialId;
            this.task = task;
        }

        @Override
        public void run() {
            onTimeout(this);
        }
    }

    public synchronized void startup() {
        if (timer == null) {
            timer = Handlers.getInstance().newThreadHandler("SendTask");
        }
    }

    /**
     * Drops every waiting task without an answer.
     */
    public synchronized void shutdown() {
        for (Pending pending : pendings.values()) {
            timer.removeCallbacks(pending);
        }
        pendings.clear();
    }

    /**
     * Keeps the task under its request's serial id until answered or timed out; false when the
     * task has no request.
     */
    public synchronized boolean pend(SendTask task) {
        if (!task.valid() || timer == null) {
            return false;
        }
        Pending pending = new Pending(task.getRequest().getPacketHeader().getSerialId(), task);
        // A second task with the same serial id replaces the first and cancels its timer; the
        // replaced task gets neither onResult nor onTimeout.
        Pending old = pendings.put(pending.serialId, pending);
        if (old != null) {
            timer.removeCallbacks(old);
        }
        // The 1000L multiplier makes the product a long, so a 30 s timeout posts 30000 ms.
        timer.postDelayed(pending, task.getTimeout() * 1000L);
        return true;
    }

    /**
     * The request this response answers; the task stays until the response is processed.
     */
    public synchronized Request retrieveRequest(Response response) {
        // Lookup only: removing the entry here would leave onProcessed, which runs after the
        // handler, with nothing to hand to onResult.
        Pending pending = pendings.get(response.serialid());
        return pending == null ? null : pending.task.getRequest();
    }

    @Override
    public void onPreProcess(Response response) {
    }

    @Override
    public void onProcessed(Response response) {
        Pending pending;
        synchronized (this) {
            // Done under the lock, so a timer that has not fired yet is cancelled before another
            // thread can see the entry. onResult runs after the lock is released, so it may call
            // pend.
            pending = pendings.remove(response.serialid());
            if (pending != null) {
                timer.removeCallbacks(pending);
            }
        }
        if (pending != null) {
            pending.task.onResult(response);
        }
    }

    /**
     * Requests written to the broken link get no answer; they stay for onLogin, which sends them
     * again, or for their timeout.
     */
    public void onConnectionBroken() {
        NimLog.i("core", "connection broken, " + size() + " requests wait for the next login");
    }

    /**
     * Sends every waiting task again (each under a new serial id). A task that may not go again
     * keeps its timer, which then reports 408.
     */
    public void onLogin() {
        List<Pending> all;
        synchronized (this) {
            // A snapshot, because task.onLogin runs outside the lock and may pend under a new
            // serial id, which changes the map.
            all = new ArrayList<>(pendings.values());
        }
        for (Pending pending : all) {
            synchronized (this) {
                // Skips entries that were answered, timed out or replaced since the snapshot.
                if (pendings.get(pending.serialId) != pending) {
                    continue;
                }
                pendings.remove(pending.serialId);
                timer.removeCallbacks(pending);
            }
            // Called outside the lock. False means the task was not sent again, so keep puts it
            // back under its old serial id with a fresh full timeout.
            if (!pending.task.onLogin()) {
                keep(pending);
            }
        }
    }

    /**
     * A task sent again is pended under its new serial id. One that reported 408 stays until
     * that error response is processed, so its handler still finds the request.
     */
    private synchronized void onTimeout(Pending pending) {
        // A stale callback, for an entry already removed or replaced, does nothing.
        if (pendings.get(pending.serialId) != pending) {
            return;
        }
        // When the task returns true, the old entry is removed unless the task pended again under
        // the same serial id and so replaced it. False leaves the entry in place.
        if (pending.task.onTimeout()) {
            if (pendings.get(pending.serialId) == pending) {
                pendings.remove(pending.serialId);
            }
        }
    }

    private synchronized void keep(Pending pending) {
        pendings.put(pending.serialId, pending);
        timer.postDelayed(pending, pending.task.getTimeout() * 1000L);
    }

    private synchronized int size() {
        return pendings.size();
    }
}
