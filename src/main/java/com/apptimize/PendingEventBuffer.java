/*
 * Collects events in memory and hands them to storage in batches. start builds the buffer and
 * schedules a FlushTask on the given executor with a fixed two-second delay. add queues events,
 * flush writes them through a new EventSink from the store provider, drainTo passes them to a sink
 * the caller supplies, and clear drops them. Each method that touches the list first runs the
 * process sync's thread check.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A buffer for events, flushed periodically by a scheduled {@link FlushTask}.
 */
public class PendingEventBuffer {
    /**
     * Owned by this buffer; flush clears it only after the events reached a sink.
     */
    private final List<ApptimizeEvent> pending = new LinkedList<>();
    private final Provider storeProvider;
    private ScheduledFuture<?> flushTask;
    private LifecycleManager lifecycleManager;

    private PendingEventBuffer(Provider storeProvider, LifecycleManager lifecycleManager) {
        this.storeProvider = storeProvider;
        this.lifecycleManager = lifecycleManager;
    }

    public static PendingEventBuffer start(Provider storeProvider, LifecycleManager lifecycleManager, ScheduledExecutorService service) {
        PendingEventBuffer result = new PendingEventBuffer(storeProvider, lifecycleManager);
        // 2000 ms serves as both the first delay and the gap between runs, so the first flush
        // comes two seconds after start.
        long interval = 2000;
        result.flushTask = service.scheduleWithFixedDelay(new FlushTask(result), interval, interval, TimeUnit.MILLISECONDS);
        return result;
    }

    public synchronized void stop() {
        // false lets a flush already running finish; only later runs are dropped.
        flushTask.cancel(false);
    }

    public synchronized void add(ApptimizeEvent e) {
        lifecycleManager.getProcessSync().checkThread();
        pending.add(e);
    }

    public synchronized int size() {
        lifecycleManager.getProcessSync().checkThread();
        return pending.size();
    }

    /**
     * Writes the pending events to a new sink from storage and clears them.
     */
    public synchronized void flush() {
        lifecycleManager.getProcessSync().checkThread();
        if(!pending.isEmpty()) {
            // The old policy is returned here and put back in the outer finally, so disk writes
            // are allowed only around the upload.
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                EventSink sink = storeProvider.provide().createEventSender();
                try {
                    sink.upload(pending);
                    // Skipped when upload throws, but endTransaction still runs in the finally.
                    sink.markSuccessful();
                } finally {
                    sink.endTransaction();
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
            // Not reached when the upload throws, so the events stay queued for the next flush.
            pending.clear();
        }
    }

    /**
     * Sends the pending events to a sink.
     */
    public void drainTo(EventSink sink) {
        lifecycleManager.getProcessSync().checkThread();
        if(!pending.isEmpty()) {
            sink.upload(pending);
        }
    }

    /**
     * Removes all pending events without reporting.
     */
    public void clear() {
        lifecycleManager.getProcessSync().checkThread();
        pending.clear();
    }
}
