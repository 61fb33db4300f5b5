package com.apptimize;

import android.os.SystemClock;

/** Times of the running SDK: when it started, the wall clock now and the monotonic clock now. */
class HandlerRegistry {
    private final long startTime = System.currentTimeMillis();

    long getStartTime() {
        return startTime;
    }

    long getTimestamp() {
        return System.currentTimeMillis();
    }

    long getReferenceTime() {
        return SystemClock.elapsedRealtime();
    }
}
