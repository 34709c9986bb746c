/*
 * Drives one selector thread for NioSocketChannel instances: run() selects without blocking when
 * tasks are queued and otherwise blocks until the deadline from delay(). It then hands each ready
 * key to its channel for read, flush or connect completion, and runs queued tasks. Other threads
 * set the shared wakenUp flag through wakeup(), and the loop clears it at the start of each pass,
 * keeping the old value so a wakeup that raced the clear still ends the blocking select. Repeated
 * empty selects make the loop replace the selector and re-register every valid key on the new one.
 */
package com.qiyukf.basesdk.net.socket.handler;

import android.os.SystemClock;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.basesdk.net.socket.channel.ChannelException;
import com.qiyukf.basesdk.net.socket.channel.NioSocketChannel;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NioEventLoop extends SingleThreadEventExecutor {

    private static final String TAG = NioEventLoop.class.getSimpleName();

    /**
     * Consecutive selects within one select() call after which the selector is rebuilt, e.g. 512
     * returns with no keys, no wakeup and no tasks.
     */
    private static final int SELECTOR_AUTO_REBUILD_THRESHOLD = 512;

    /**
     * select() logs only when more than this many selects ran in one call, meaning at least three
     * premature returns.
     */
    private static final int MIN_PREMATURE_SELECTOR_RETURNS = 3;

    /**
     * Lets only the first outside wakeup() call in a pass reach selector.wakeup(); cleared at the
     * top of each run() pass.
     */
    private final AtomicBoolean wakenUp = new AtomicBoolean();

    private final SelectorProvider provider = SelectorProvider.provider();
    /**
     * Opened eagerly, so construction fails with ChannelException if no selector can be opened;
     * only rebuildSelector() replaces it.
     */
    private Selector selector = openSelector();

    /**
     * Reset before each pass's key processing; when true, processSelectedKeysPlain re-reads the
     * selected key set instead of continuing with its iterator.
     */
    private boolean needsToSelectAgain;
    /**
     * wakenUp as it stood when this pass began; select() treats it as a reason to stop blocking.
     */
    private boolean oldWakenUp;

    /**
     * Wraps the checked IOException so the method can be used in the field initializer.
     */
    private Selector openSelector() {
        try {
            return provider.openSelector();
        } catch (IOException e) {
            throw new ChannelException("failed to open a new selector", e);
        }
    }

    public Selector selector() {
        return selector;
    }

    /**
     * Runs only on the loop thread: from any other thread it queues itself through execute() and
     * returns. The new selector is opened first, so if opening fails nothing changes.
     */
    private void rebuildSelector() {
        if (!inEventLoop()) {
            execute(new Runnable() {
                @Override
                public void run() {
                    rebuildSelector();
                }
            });
            return;
        }
        final Selector oldSelector = selector;
        if (oldSelector == null) {
            return;
        }

        Selector newSelector;
        try {
            newSelector = openSelector();
        } catch (Exception e) {
            NimLog.w(TAG, "Failed to create a new Selector.", e);
            return;
        }

        for (; ; ) {
            try {
                // Each key is cancelled on the old selector and registered on the new one with the
                // same interest ops and attachment. Invalid keys are skipped, and so are keys
                // already on the new selector after a restart caused by
                // ConcurrentModificationException.
                for (SelectionKey key : oldSelector.keys()) {
                    Object attachment = key.attachment();
                    try {
                        if (!key.isValid() || key.channel().keyFor(newSelector) != null) {
                            continue;
                        }

                        int interestOps = key.interestOps();
                        key.cancel();
                        SelectionKey newKey = key.channel().register(newSelector, interestOps, attachment);
                        // The channel holds its own SelectionKey, so it is given the new one.
                        if (attachment instanceof NioSocketChannel) {
                            ((NioSocketChannel) attachment).setSelectionKey(newKey);
                        }
                    } catch (Exception e) {
                        NimLog.w(TAG, "Failed to re-register a Channel to the new Selector.", e);
                        // A channel that cannot be moved is closed rather than left on the
                        // selector that is about to be closed.
                        if (attachment instanceof NioSocketChannel) {
                            ((NioSocketChannel) attachment).close();
                        }
                    }
                }
                break;
            } catch (ConcurrentModificationException e) {
                // The key set changed while iterating; start over.
            }
        }

        // The field is swapped only after every key has been handled; failure to close the old
        // selector is only logged.
        selector = newSelector;
        try {
            oldSelector.close();
        } catch (Throwable e) {
            NimLog.w(TAG, "Failed to close the old Selector.", e);
        }
    }

    @Override
    protected void run() {
        for (; ; ) {
            // Clear the flag for this pass and remember whether a wakeup arrived before the clear,
            // so select() does not block past it.
            oldWakenUp = wakenUp.getAndSet(false);
            try {
                // With tasks queued the loop must not block, so it only polls for ready keys.
                if (hasTasks()) {
                    selectNow();
                } else {
                    select();

                    // 'wakenUp' may have been set while select() was running.
                    if (wakenUp.get()) {
                        selector.wakeup();
                    }
                }

                needsToSelectAgain = false;

                processSelectedKeys();
                // Keys are handled before tasks in each pass. On shutdown every channel is closed,
                // and the loop returns only once confirmShutdown() agrees; otherwise it keeps
                // looping.
                runAllTasks();
                if (isShuttingDown()) {
                    closeAll();
                    if (confirmShutdown()) {
                        return;
                    }
                }
            } catch (Throwable t) {
                // The loop logs the failure, pauses one second so a repeating error does not spin,
                // and then keeps running.
                NimLog.w(TAG, "Unexpected exception in the selector loop.", t);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Ignore.
                }
            }
        }
    }

    private void processSelectedKeys() {
        processSelectedKeysPlain(selector.selectedKeys());
    }

    @Override
    protected void cleanup() {
        try {
            selector.close();
        } catch (IOException e) {
            NimLog.w(TAG, "Failed to close a selector.", e);
        }
    }

    private void processSelectedKeysPlain(Set<SelectionKey> selectedKeys) {
        // Nothing to process; avoid creating an iterator.
        if (selectedKeys.isEmpty()) {
            return;
        }

        Iterator<SelectionKey> iterator = selectedKeys.iterator();
        for (; ; ) {
            final SelectionKey key = iterator.next();
            final Object attachment = key.attachment();
            // The selector adds keys to the selected set but never removes them, so each key is
            // removed before handling or it would be reported again.
            iterator.remove();

            // Keys with any other attachment are removed but otherwise ignored.
            if (attachment instanceof NioSocketChannel) {
                processSelectedKey(key, (NioSocketChannel) attachment);
            }

            if (!iterator.hasNext()) {
                break;
            }

            if (needsToSelectAgain) {
                selectedKeys = selector.selectedKeys();

                // Create the iterator again to avoid ConcurrentModificationException
                if (selectedKeys.isEmpty()) {
                    break;
                } else {
                    iterator = selectedKeys.iterator();
                }
            }
        }
    }

    /**
     * Read runs first, then flush, then connect completion. For example, readyOps of OP_READ plus
     * OP_WRITE reads and then flushes, unless the read closed the channel.
     */
    private static void processSelectedKey(SelectionKey key, NioSocketChannel ch) {
        if (!key.isValid()) {
            ch.close();
            return;
        }

        try {
            int readyOps = key.readyOps();
            if ((readyOps & SelectionKey.OP_READ) != 0 || readyOps == 0) {
                // Read when something is ready for reading, or when no ops are reported at all.
                ch.read();
                if (!ch.isOpen()) {
                    // Connection already closed - no need to handle write.
                    return;
                }
            }

            if ((readyOps & SelectionKey.OP_WRITE) != 0) {
                ch.socket().flush();
            }

            if ((readyOps & SelectionKey.OP_CONNECT) != 0) {
                int ops = key.interestOps();
                // OP_CONNECT is cleared from the interest ops before finishing the connect so it
                // is not reported again; the other interest bits are kept.
                ops &= ~SelectionKey.OP_CONNECT;
                key.interestOps(ops);

                ch.pipeline().finishConnect();
            }
        } catch (CancelledKeyException e) {
            ch.close();
        }
    }

    private void closeAll() {
        Set<SelectionKey> keys = selector.keys();
        // Channels are copied out first because closing them can cancel keys and change the set
        // being iterated.
        Collection<NioSocketChannel> channels = new ArrayList<>(keys.size());
        for (SelectionKey key : keys) {
            Object attachment = key.attachment();
            if (attachment instanceof NioSocketChannel) {
                channels.add((NioSocketChannel) attachment);
            }
        }
        for (NioSocketChannel ch : channels) {
            ch.close();
        }
    }

    @Override
    protected void wakeup(boolean inEventLoop) {
        // Only calls from outside the loop thread wake the selector, and only the first per pass,
        // because compareAndSet fails while the flag is set.
        if (!inEventLoop && wakenUp.compareAndSet(false, true)) {
            selector.wakeup();
        }
    }

    public void selectNow() throws IOException {
        try {
            selector.selectNow();
        } finally {
            // restore wakeup state if needed
            if (wakenUp.get()) {
                selector.wakeup();
            }
        }
    }

    /**
     * Blocks in slices until the delay() deadline passes, a key is selected, a wakeup or task
     * appears, or the thread is interrupted. Each empty early return recomputes the remaining
     * timeout and retries.
     */
    private void select() throws IOException {
        Selector selector = this.selector;
        try {
            int selectCnt = 0;
            long currentTimeMillis = SystemClock.elapsedRealtime();

            long selectDeadLineMillis = currentTimeMillis + delay();

            for (; ; ) {
                long timeoutMillis = selectDeadLineMillis - currentTimeMillis;
                if (timeoutMillis <= 0) {
                    // If the deadline has already passed before any select in this call, one
                    // non-blocking poll still picks up ready keys.
                    if (selectCnt == 0) {
                        selector.selectNow();
                        selectCnt = 1;
                    }
                    break;
                }

                int selectedKeys = selector.select(timeoutMillis);
                selectCnt++;

                if (selectedKeys != 0 || oldWakenUp || wakenUp.get() || hasTasks()) {
                    // - Selected something,
                    // - waken up by user, or
                    // - the task queue has a pending task.
                    break;
                }

                if (Thread.interrupted()) {
                    // Thread was interrupted; break so we don't run into a busy loop.
                    NimLog.d(TAG, "Selector.select() returned prematurely because " +
                            "Thread.currentThread().interrupt() was called. Use " +
                            "NioEventLoop.shutdownGracefully() to shutdown the NioEventLoop.");
                    selectCnt = 1;
                    break;
                }

                if (selectCnt >= SELECTOR_AUTO_REBUILD_THRESHOLD) {
                    NimLog.d(TAG, "Selector.select() returned prematurely " + selectCnt + " times in a row; " +
                            "rebuilding selector.");

                    rebuildSelector();
                    // Refresh the local copy, because rebuildSelector() replaced the field.
                    selector = this.selector;

                    // Select again to populate selectedKeys.
                    selector.selectNow();
                    selectCnt = 1;
                    break;
                }

                currentTimeMillis = SystemClock.elapsedRealtime();
            }

            if (selectCnt > MIN_PREMATURE_SELECTOR_RETURNS) {
                // selectCnt includes the final select, so the premature returns number selectCnt -
                // 1.
                NimLog.d(TAG, "Selector.select() returned prematurely " +
                        (selectCnt - 1) + " times in a row.");
            }
        } catch (CancelledKeyException e) {
            // Harmless exception - logging on debug level should be enough.
            NimLog.d(TAG, CancelledKeyException.class.getSimpleName() + " raised by a Selector - JDK bug?", e);
        }
    }

}
