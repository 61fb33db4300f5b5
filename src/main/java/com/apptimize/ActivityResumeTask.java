package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends BaseRunnable {
    final Activity val$activity;
    final EventBuffer val$wrapper;
    final LifecycleDispatcher this$0;

    ActivityResumeTask(LifecycleDispatcher dispatcher, EventBuffer wrapper, Activity activity) {
        this.this$0 = dispatcher;
        this.val$wrapper = wrapper;
        this.val$activity = activity;
    }

    @Override
    public void run() {
        this.val$wrapper.onActivityCreated(this.val$activity, null);
        this.val$wrapper.onActivityResumed(this.val$activity);
    }
}
