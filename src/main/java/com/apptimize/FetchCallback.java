/*
 * Passes each activity lifecycle callback on to the matching ActivityBindings call.
 */
package com.apptimize;

import android.app.Activity;

/**
 * The app's activity lifecycle as the visual layer follows it.
 */
class FetchCallback implements ActivityCallbacks {
    final ActivityBindings bindings;

    FetchCallback(ActivityBindings bindings, Object marker) {
        this.bindings = bindings;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        bindings.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A resume first repeats the start handling, so the activity is registered as started
        // before onResume runs.
        bindings.onActivityStarted(activity);
        bindings.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        bindings.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        bindings.onActivityStopped(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityBindings.callOnActivityDestroyed(bindings, activity);
    }
}
