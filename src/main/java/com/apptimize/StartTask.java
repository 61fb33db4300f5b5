package com.apptimize;

class StartTask extends BaseRunnable {
    final ActivityTracker2 this$0;

    StartTask(ActivityTracker2 activityTracker2) {
        this.this$0 = activityTracker2;
    }

    @Override
    public void run() {
        this.this$0.onForeground();
    }
}
