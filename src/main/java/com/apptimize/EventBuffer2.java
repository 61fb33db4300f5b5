package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A buffer for events, flushed periodically by a scheduled {@link FlushTask2}.
 */
public class EventBuffer2 {
    private final List<ApptimizeEvent> pending = new LinkedList<>();
    private final Provider storage;
    private ScheduledFuture<?> flushTask;
    private LifecycleManager sdk;

    private EventBuffer2(Provider storage, LifecycleManager sdk) {
        this.storage = storage;
        this.sdk = sdk;
    }

    public static EventBuffer2 start(Provider storage, LifecycleManager sdk, ScheduledExecutorService service) {
        EventBuffer2 result = new EventBuffer2(storage, sdk);
        long interval = 2000;
        result.flushTask = service.scheduleWithFixedDelay(new FlushTask(result), interval, interval, TimeUnit.MILLISECONDS);
        return result;
    }

    public synchronized void stop() {
        flushTask.cancel(false);
    }

    public synchronized void add(ApptimizeEvent e) {
        sdk.getSettings().checkThread();
        pending.add(e);
    }

    public synchronized int size() {
        sdk.getSettings().checkThread();
        return pending.size();
    }

    /**
     * Writes the pending events to a new sink from storage and clears them.
     */
    public synchronized void flush() {
        sdk.getSettings().checkThread();
        if(!pending.isEmpty()) {
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try {
                EventSink sink = storage.provide().createEventSender();
                try {
                    sink.upload(pending);
                    sink.markSuccessful();
                } finally {
                    sink.endTransaction();
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
            pending.clear();
        }
    }

    /**
     * Sends the pending events to a sink.
     */
    public void drainTo(EventSink sink) {
        sdk.getSettings().checkThread();
        if(!pending.isEmpty()) {
            sink.upload(pending);
        }
    }

    /**
     * Removes all pending events without reporting.
     */
    public void clear() {
        sdk.getSettings().checkThread();
        pending.clear();
    }
}
