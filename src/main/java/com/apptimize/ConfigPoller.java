/*
 * Polls while the app is in the foreground by running a PollingThread that calls back into this
 * Runnable, and each run hands the poller to the ResultCallback. The constructor delivers one
 * result at once and starts polling only when there is no callback or the callback is not yet
 * ready. onResume starts polling and onPause stops it. The AtomicReference to the thread ensures
 * at most one poller runs per instance, however often start and stop are called.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

class ConfigPoller implements LifecycleListener, Runnable {
    /**
     * Static, so each new poller overwrites the manager seen by every instance.
     */
    static LifecycleManager lifecycleManager;
    private final ResultCallback callback;
    /**
     * Null while not polling; set with compareAndSet and cleared with getAndSet, so concurrent
     * start and stop calls cannot leave two threads running.
     */
    private AtomicReference<PollingThread> pollerThread = new AtomicReference<PollingThread>(null);

    static final String TAG;
    private static final String[] LOOKUP_KEYS;
    static final Set<String> KNOWN_KEYS;

    public ConfigPoller(LifecycleManager lifecycleManager, ResultCallback callback) {
        ApptimizeLogger.debugQuiet(TAG, LOOKUP_KEYS[0]);

        ConfigPoller.lifecycleManager = lifecycleManager;
        this.callback = callback;

        // With no callback nothing can report readiness, so polling starts at once.
        if (callback == null) {
            startPolling();

            return;
        }

        // The first result is delivered on the constructing thread, before any polling thread
        // exists.
        callback.onResult(this);

        // Readiness is checked after that first result, so a callback that becomes ready during
        // onResult prevents polling.
        if (!callback.isReady()) {
            startPolling();
        }
    }

    @Override
    public void onPause() {
        stopPolling();
    }

    @Override
    public void onResume(Activity activity) {
        startPolling();
    }

    // Each poll hands this poller to the callback again.
    @Override
    public void run() {
        if (callback != null) {
            callback.onResult(this);
        }
    }

    private void startPolling() {
        // A thread object is built on every call but only started if none is stored; this poller
        // is passed as the Runnable it drives.
        PollingThread pollerThread = new PollingThread(this, 5000, null);

        // A second onResume while polling fails the swap and leaves the running thread alone.
        if (this.pollerThread.compareAndSet(null, pollerThread)) {
            ApptimizeLogger.debugQuiet(TAG, LOOKUP_KEYS[2]);

            // The name is set before start, so the thread has it from its first step.
            pollerThread.setName(LOOKUP_KEYS[1]);

            pollerThread.start();
        }
    }

    private void stopPolling() {
        // The reference is cleared atomically, so only one caller receives the thread to stop;
        // stopping when nothing runs does nothing.
        PollingThread pollerThread = this.pollerThread.getAndSet(null);

        if (pollerThread != null) {
            ApptimizeLogger.debugQuiet(TAG, LOOKUP_KEYS[3]);
            pollerThread.cancel();
            // interrupt wakes the thread if it is blocked in a sleep or wait, so it sees the
            // cancel without waiting out its period.
            pollerThread.interrupt();
        }
    }

    static {
        String[] keys = new String[] { "", "", "", "" };
        for (int index = 0; index < keys.length; index++) {
            final char[] decodedChars = keys[index].toCharArray();
            for (int i = 0; i < decodedChars.length; i++) {
                // XOR each char with a key picked by its position mod 5
                int key;
                switch (i % 5) {
                    case 0:
                        key = 29;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 115;
                        break;
                    case 3:
                        key = 44;
                        break;
                    default:
                        key = 101;
                        break;
                }
                decodedChars[i] ^= key;
            }
            keys[index] = new String(decodedChars).intern();
        }
        LOOKUP_KEYS = keys;
        TAG = ConfigPoller.class.getSimpleName();
        // Assigned after the lookup strings and TAG in the same static block.
        KNOWN_KEYS = new KnownKeySet();
    }

}
