/*
 * Holds a retry budget (count) and a per-attempt delay for send tasks. The preset constants are
 * shared static objects, so SendTask copies them before counting down.
 */
package com.qiyukf.nimlib.biz.task;

public class RetryPolicy {

    public static final RetryPolicy DEFAULT = new RetryPolicy(0, 30);

    public static final RetryPolicy MESSAGE = new RetryPolicy(2, 15);

    public static final RetryPolicy FAST = new RetryPolicy(0, 10);

    public static final RetryPolicy NULL = null;

    private int count;
    private int delay;

    public RetryPolicy(int count, int delay) {
        this.count = count;
        this.delay = delay;
    }

    public RetryPolicy(RetryPolicy policy) {
        this.count = policy.count;
        this.delay = policy.delay;
    }

    public int getCount() {
        return count;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * Pre-decrements and returns the new value, so a count of 2 yields 1, then 0, then -1.
     */
    public int decreaseAndGetCount() {
        return --count;
    }
}
