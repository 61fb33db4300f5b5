/*
 * Holds the collaborators for one run, namely recorder, dispatcher, store, process sync, handler
 * registry and listener, together with a started flag that start and stop flip atomically. start
 * and stop must alternate, because calling either one twice in a row throws IllegalStateException.
 * Each successful stop runs every registered callback in the order it was added. A missing store
 * or clock is replaced by a fresh default, and the clock is attached to the bus during
 * construction.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LifecycleManager {
    private static final String[] messages;

    static {
        String[] strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        messages = strings;
    }

    private final EventRecorder recorder;
    private final EventDispatcher bus;
    private final DataStore store;
    private final ProcessSync processSync;
    private final HandlerRegistry clock;
    private final LifecycleListener listener;

    private final AtomicBoolean started = new AtomicBoolean(false);
    private final List<BaseRunnable> callbacks = new CopyOnWriteArrayList<>();

    public LifecycleManager(EventRecorder recorder,
                            EventDispatcher bus,
                            ProcessSync processSync) {
        // Passes null for store and clock so the other constructor supplies defaults, and passes a
        // listener that overrides nothing.
        this(recorder, bus, null, processSync, null, new LifecycleListener() {});
    }

    public LifecycleManager(EventRecorder recorder,
                            EventDispatcher bus,
                            DataStore store,
                            ProcessSync processSync,
                            HandlerRegistry clock,
                            LifecycleListener listener) {
        this.recorder = recorder;
        this.bus = bus;
        // The defaults are filled in before bus.attach below, so attach always receives a non-null
        // registry. The listener gets no such default and may stay null.
        this.store = (store != null) ? store : new DataStore();
        this.processSync = processSync;
        this.clock = (clock != null) ? clock : new HandlerRegistry();
        this.bus.attach(this.clock);
        this.listener = listener;
    }

    public EventRecorder getRecorder() {
        return recorder;
    }

    public EventDispatcher getBus() {
        return bus;
    }

    public DataStore getStore() {
        return store;
    }

    public ProcessSync getProcessSync() {
        return processSync;
    }

    public HandlerRegistry getClock() {
        return clock;
    }

    // The app's version, set by the start.
    private volatile AppInfo appInfo;

    /**
     * Returns null until setAppInfo runs. The field is volatile, so a value set on one thread is
     * seen by readers on other threads.
     */
    public AppInfo getAppInfo() {
        return appInfo;
    }

    void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public LifecycleListener getListener() {
        return listener;
    }

    public void start() {
        // compareAndSet lets exactly one of several concurrent callers win, and the others throw.
        // After a successful stop, start may be called again.
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException(messages[0]);
        }
    }

    public boolean isStarted() {
        return started.get();
    }

    public void stop() {
        if (!started.compareAndSet(true, false)) {
            throw new IllegalStateException(messages[1]);
        }
        // The flag is already false before the callbacks run, and an exception from one callback
        // skips the rest. Callbacks stay registered and run again on each later stop. The
        // copy-on-write list lets a callback call addCallback mid-loop without an exception, but
        // the new callback waits for the next stop.
        for (final BaseRunnable callback : callbacks) {
            callback.run();
        }
    }

    public void addCallback(BaseRunnable callback) {
        callbacks.add(callback);
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Uses the same XOR scheme as the other decode methods, but with its own five-key cycle.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
