package com.qiyukf.nimlib.sdk;

/**
 * Receives the SDK's notifications, on the main thread.
 */
public interface Observer<T> {

    /**
     * Runs on the main thread, so long work here holds up the UI.
     */
    void onEvent(T event);
}
