package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors the SDK posts to by default: the main Looper.
 */
final class ExecutorTargets {
    static final Executor defaultTarget = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable task) {
            handler.post(task);
        }
    };

    private ExecutorTargets() {
    }
}
