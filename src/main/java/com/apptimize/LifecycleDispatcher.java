package com.apptimize;

import android.app.Activity;
import android.app.Application;

/**
 * Feeds the app's activity lifecycle into the core's ActivityLifecycleBus. An activity already on screen when the SDK starts
 * is replayed as created and resumed.
 */
class LifecycleDispatcher {
    private final Application application;
    private final ActivityLifecycleBus buffer;

    LifecycleDispatcher(Application application, ActivityLifecycleBus buffer) {
        this.application = application;
        this.buffer = buffer;
    }

    void start(Activity current) {
        application.registerActivityLifecycleCallbacks(buffer);
        if (current != null) {
            ThreadUtil.postToMainThread(new ActivityResumeTask(this, buffer, current));
        }
    }

    void stop() {
        application.unregisterActivityLifecycleCallbacks(buffer);
    }
}
