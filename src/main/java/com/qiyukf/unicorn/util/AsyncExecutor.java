/*
 * Runs doInBackground on a named worker thread, then posts its result to the shared UI handler for
 * onPostExecute. Each instance owns its own thread handler, so calls to execute on one instance
 * run one after another in posting order.
 */
package com.qiyukf.unicorn.util;

import android.os.Handler;

import com.qiyukf.basesdk.utils.Handlers;

public abstract class AsyncExecutor<Param, Result> {

    public final static String HTTP_TAG = "Unicorn-HTTP";

    private Handler uiHandler = Handlers.sharedUiHandler();
    private Handler executorHandler;

    public AsyncExecutor(String name) {
        // 使用新线程
        executorHandler = Handlers.getInstance().newThreadHandler(name);
    }

    public void execute(final Param... param) {
        executorHandler.post(new Runnable() {
            @Override
            public void run() {
                // The result is held in a final local so the UI runnable can deliver it after the
                // background work returns.
                final Result result = doInBackground(param);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    protected void onPostExecute(Result result) {
    }

    protected abstract Result doInBackground(Param[] params);
}
