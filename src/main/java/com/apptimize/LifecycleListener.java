package com.apptimize;

import android.app.Activity;

/**
 * Told when the app comes to the foreground with an activity and when it pauses; registered with the app-wide
 * ActivityCallbacks (ComponentFactory), where the first start and a return from the background resume it and the
 * end of the session pauses it.
 */
interface LifecycleListener extends ActivityCallbacks {
    default void onResume(Activity activity) {
    }

    default void onPause() {
    }

    @Override
    default void onActivityStarted(Activity activity) {
        onResume(activity);
    }

    @Override
    default void onActivityResumed(Activity activity) {
        onResume(activity);
    }

    @Override
    default void onSessionEnd() {
        onPause();
    }
}
