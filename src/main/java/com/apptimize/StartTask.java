package com.apptimize;

class StartTask extends BaseRunnable {
    final ActivityTracker2 tracker;

    StartTask(ActivityTracker2 activityTracker2) {
        this.tracker = activityTracker2;
    }

    @Override
    public void run() {
        this.tracker.onForeground();
    }
}
