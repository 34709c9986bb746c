/*
 * A Robolectric lifecycle plugin that, before each test's application set-up, polls the SDK's
 * shared thread pool until it has no running or queued task or ten seconds pass, then stops the
 * float views and resets every looper.
 */
package com.renneto.mic.and;

import com.zentavo.mobile.utils.ZentaVoThreadManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric calls this before it sets up the next test. The SDK's pool threads and float-ball
 * timers may still post the earlier test's work to the main looper after Robolectric reset it;
 * run in the next test's set-up, that work would meet no application. The pool is let go quiet
 * and what it posted is dropped, as the reset drops what was queued before.
 */
public final class EarlierTestWork implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Skipped while no application is set, because then there is no earlier application state
        // to settle.
        if (RuntimeEnvironment.application != null) {
            ThreadPoolExecutor pool = ZentaVoThreadManager.THREAD_POOL_EXECUTOR;
            // The ten-second cap keeps a task that never finishes from hanging the run; the loop
            // checks every 10 ms.
            long end = System.currentTimeMillis() + 10000;
            while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of swallowing it, then stops waiting.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Float views go first so their timers can't post again after the looper reset below
            // clears the queues.
            AppHarness.stopFloatViews();
            ShadowPausedLooper.resetLoopers();
        }
    }
}
