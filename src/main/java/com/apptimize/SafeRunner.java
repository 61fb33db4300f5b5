package com.apptimize;

/**
 * Runs a task now; whatever it throws is logged under the caller's tag instead of reaching the host app.
 */
final class SafeRunner {
    private SafeRunner() {
    }

    static void run(String tag, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            ApptimizeLogger.errorForced(tag, String.valueOf(t), t);
        }
    }
}
