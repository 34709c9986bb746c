package com.qiyukf.nimlib.biz;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Server (push-side) and client (UI-side) callers each have their own counter, so the two sides
 * do not reset each other's when they run in one process. Server callers get ids below BOUNDARY,
 * restarting at MINIMUM. Client callers get ids from BOUNDARY up to Short.MAX_VALUE, then from
 * BOUNDARY again.
 */
public class SerialIdGenerator {

    private static AtomicInteger mSerialId = new AtomicInteger(1);
    private static AtomicInteger mServerSerialId = new AtomicInteger(1);

    private static final short BOUNDARY = 1000;
    private static final short MINIMUM = 2;

    public static short get(boolean server) {
        int serialId = (server ? mServerSerialId : mSerialId).addAndGet(1);
        if (serialId >= BOUNDARY && server) {
            return compareAndSet(serialId, MINIMUM, true);
        }
        if ((serialId < BOUNDARY || serialId > Short.MAX_VALUE) && !server) {
            return compareAndSet(serialId, BOUNDARY, false);
        }
        return (short) serialId;
    }

    /**
     * If another thread moved the counter in the meantime, this reset is dropped and a fresh id is
     * drawn.
     */
    private static short compareAndSet(int expect, short update, boolean server) {
        if ((server ? mServerSerialId : mSerialId).compareAndSet(expect, update)) {
            return update;
        }
        return get(server);
    }

}
