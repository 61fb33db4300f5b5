package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/**
 * A task run on the main thread, now or after a delay; scheduling it again replaces the pending run.
 */
class DelayedTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BaseRunnable task;

    DelayedTask(BaseRunnable task) {
        this.task = task;
    }

    void runNow() {
        handler.removeCallbacks(task);
        task.run();
    }

    void runAfter(long delayMillis) {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMillis);
    }
}
