/*
 * Runnable that tells a session tracker the app has come to the foreground.
 */
package com.apptimize;

class StartTask extends BaseRunnable {
    final SessionTracker tracker;

    StartTask(SessionTracker activityTracker2) {
        this.tracker = activityTracker2;
    }

    @Override
    public void run() {
        this.tracker.onForeground();
    }
}
