package com.apptimize;

import android.app.Activity;

/**
 * Feeds the app's comings to the foreground to the ClipThrottle.
 */
class ClipThrottleReceiver implements ActivityCallbacks {
    final ClipThrottle this$0;

    private ClipThrottleReceiver(ClipThrottle clipThrottle) {
        this.this$0 = clipThrottle;
    }

    ClipThrottleReceiver(ClipThrottle clipThrottle, Object unused) {
        this(clipThrottle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ClipThrottle.recordTimestamp(this$0, System.currentTimeMillis());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ClipThrottle.recordTimestamp(this$0, System.currentTimeMillis());
    }
}
