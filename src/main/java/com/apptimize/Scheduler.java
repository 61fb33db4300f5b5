package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * Runs the slots of a synced part (ExperimentManager, StateTracker) off the
 * caller's thread: schedule() asks for a run on the SDK's executor (requests
 * coalesce until it runs), flush() runs now; start() asks for the first run.
 * Nothing runs after shutdown(). A slot's JSON error is recorded with the slot's description.
 */
class Scheduler {
    static final String EVENT_KEY = String.valueOf(0);
    static final String SHOW = String.valueOf(1);
    static final String HIDE = String.valueOf(2);

    private final ExperimentApi owner;
    private final Provider provider;
    private final LifecycleManager lifecycleManager;
    private final Map<String, SlotHolder<Object>> slots = new LinkedHashMap<>();
    private final AtomicBoolean pending = new AtomicBoolean(false);
    private volatile boolean stopped;

    Scheduler(ExperimentApi owner, Provider provider, LifecycleManager lifecycleManager) {
        this.owner = owner;
        this.provider = provider;
        this.lifecycleManager = lifecycleManager;
    }

    synchronized void addListener(String key, ResultListener listener) {
        slot(key).listener = listener;
    }

    synchronized void addAction(String key, ResultHandler handler) {
        slot(key).handler = handler;
    }

    private SlotHolder<Object> slot(String key) {
        SlotHolder<Object> slot = slots.get(key);
        if (slot == null) {
            slot = new SlotHolder<Object>();
            slots.put(key, slot);
        }
        return slot;
    }

    void start() {
        schedule();
    }

    void schedule() {
        if (stopped || !pending.compareAndSet(false, true)) {
            return;
        }
        SharedExecutors.scheduler.execute(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    synchronized void flush() {
        pending.set(false);
        if (stopped) {
            return;
        }
        for (Map.Entry<String, SlotHolder<Object>> entry : slots.entrySet()) {
            SlotHolder<Object> slot = entry.getValue();
            try {
                if (slot.handler != null) {
                    slot.handler.handle();
                }
                if (slot.listener != null) {
                    slot.listener.onResult(entry.getKey());
                }
            } catch (JSONException e) {
                lifecycleManager.getRecorder().recordEvent(EventType.JSON_ERROR, new ErrorInfoMap(this, slot, e));
            }
        }
    }

    void shutdown() {
        stopped = true;
    }
}
