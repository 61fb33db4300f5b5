/*
 * Stamps the ClipThrottle with the current wall-clock time whenever an activity starts or resumes.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Feeds the app's comings to the foreground to the ClipThrottle.
 */
class ClipThrottleReceiver implements ActivityCallbacks {
    final ClipThrottle throttle;

    private ClipThrottleReceiver(ClipThrottle clipThrottle) {
        this.throttle = clipThrottle;
    }

    ClipThrottleReceiver(ClipThrottle clipThrottle, Object unused) {
        this(clipThrottle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ClipThrottle.recordTimestamp(throttle, System.currentTimeMillis());
    }

    /**
     * Start and resume each record a time, so one activity coming to the foreground normally
     * records twice, a few milliseconds apart.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        ClipThrottle.recordTimestamp(throttle, System.currentTimeMillis());
    }
}
