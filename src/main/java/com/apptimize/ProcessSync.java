package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * The SDK core's hub for state shared between the app's processes (LifecycleManager.getProcessSync()).
 */
class ProcessSync {
    final EventRecorder recorder;

    ProcessSync(EventRecorder recorder) {
        this.recorder = recorder;
    }

    // The trackers of the synced parts, by the class name they are registered under.
    private final java.util.Map<String, EventTracker> trackers = java.util.Collections.synchronizedMap(new java.util.HashMap<String, EventTracker>());

    void add(String name, EventTracker tracker) {
        trackers.put(name, tracker);
    }

    EventTracker findTracker(String name) {
        return trackers.get(name);
    }

    // With thread checks on, warns when synced state is changed on the main thread.
    void checkThread() {
        if (DebugFlags.threadChecksEnabled && android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            ApptimizeLogger.warning(ProcessSync.class.getSimpleName(), Thread.currentThread().getName());
        }
    }

    // Runs a task now, one at a time.
    synchronized void execute(Runnable task) {
        task.run();
    }

    // -- Sync between the app's processes: the local bridge and the sender.
    private MessengerBridge bridge = new StubMessenger();
    private BaseSender sender = null;

    // Joins this process to the sync: the main process (where ApptimizeService runs) holds the state and serves the
    // Messenger; every process, the main one included, sends through a ServiceMessenger.
    void startSync(android.content.Context context) {
        int clientId = android.os.Process.myPid();
        Messenger local = null;
        if (ThreadUtil.isMainProcess(context)) {
            bridge = new MessageBroadcaster(this, context, recorder, clientId, true);
            local = bridge.getMessenger();
        }
        sender = new ServiceMessenger(this, context, recorder, clientId, local);
        sender.connect();
    }

    BaseSender getSender() {
        return sender;
    }

    EventTracker getTracker(String name) {
        return findTracker(name);
    }

    // True in the process holding the state: its messages go straight to the local bridge.
    boolean isAvailable() {
        return bridge instanceof MessageBroadcaster && ((MessageBroadcaster) bridge).isHost;
    }

    void dispatch(Message message) {
        bridge.dispatchMessage(message);
    }

    void enqueue(Message message) {
        bridge.broadcastMessage(message, false);
    }

    boolean isCapturing() {
        return sender != null;
    }

    // The process holding the state; a process that is not synced holds its own.
    boolean isPrimary() {
        return sender == null || isAvailable();
    }

    // Checksums are kept only while the processes are synced.
    boolean isEnabled() {
        return isCapturing();
    }

    boolean isChecksumEnabled() {
        return isCapturing();
    }

    void recordEvent(String clazz, String method, long checksum, Object[] args) {
        if (sender != null) {
            sender.sendEvent(clazz, method, checksum, args);
        }
    }

    void postEvent(String clazz, String method, long checksum, Object[] args) {
        if (sender != null) {
            sender.sendSnapshot(clazz, method, checksum, args);
        }
    }

    void logEvent(String clazz, String method, Object[] args) {
        bridge.logEvent(clazz, method, args);
    }

    void logValue(String clazz, long checksum) {
        bridge.recordValue(clazz, checksum);
    }

    // Replays the state messages kept for trackers that were not registered yet.
    void reload() {
        onFinish();
    }

    // Events are stored by the process that holds the state.
    boolean isStorageEnabled() {
        return isPrimary();
    }

    // Delivers what this process still has to send to the others before the stored events are read.
    void ensureInitialized() {
        onFinish();
    }

    void onFinish() {
        if (sender != null) {
            sender.flushPending();
        }
    }
}
