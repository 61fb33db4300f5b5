package com.apptimize;

import android.app.Activity;

/**
 * Receives activity lifecycle events. Per activity from the app's lifecycle (ActivityLifecycleBus), and app-wide from
 * SessionTracker: started and resumed with the current activity, and the end of the session.
 */
public interface ActivityCallbacks {
    default void onActivityCreated(Activity activity) {
    }

    default void onActivityStarted(Activity activity) {
    }

    default void onActivityResumed(Activity activity) {
    }

    default void onActivityPaused(Activity activity) {
    }

    default void onActivityStopped(Activity activity) {
    }

    default void onActivitySaveInstanceState(Activity activity) {
    }

    default void onActivityDestroyed(Activity activity) {
    }

    default void onSessionEnd() {
    }
}
