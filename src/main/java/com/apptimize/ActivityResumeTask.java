/*
 * Runnable that replays the lifecycle of one activity on the bus: it reports the activity as
 * created, with no saved state, and then as resumed.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends BaseRunnable {
    final Activity activity;
    final ActivityLifecycleBus wrapper;
    final LifecycleDispatcher dispatcher;

    ActivityResumeTask(LifecycleDispatcher dispatcher, ActivityLifecycleBus wrapper, Activity activity) {
        this.dispatcher = dispatcher;
        this.wrapper = wrapper;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The null bundle stands for no saved instance state; created goes out before resumed, the
        // same order the platform's own callbacks use.
        this.wrapper.onActivityCreated(this.activity, null);
        this.wrapper.onActivityResumed(this.activity);
    }
}
