/*
 * Supplies wall-clock, elapsed-since-boot and derived times in milliseconds. getBaseTime fixes a
 * shared offset, wall time minus elapsed time, which the other methods add to or compare against.
 */
package com.apptimize;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

public class TimeSource {
    /**
     * Shared by every instance; zero means the offset has not been computed yet.
     */
    private static final AtomicLong offsetBase = new AtomicLong(0);

    private long wallClockCounter = 0;
    private long elapsedCounter = 0;

    public long getCurrentTime() {
        return getBaseTime() + getElapsedTime();
    }

    public long getWallTimeMillis() {
        long result;
        // A nonzero counter is returned and then incremented, so successive calls give increasing
        // values instead of the system clock.
        if (wallClockCounter != 0) {
            result = wallClockCounter++;
        } else {
            result = System.currentTimeMillis();
        }
        return result;
    }

    public long getWallTimeSeconds() {
        return getWallTimeMillis() / 1000;
    }

    public long getElapsedTime() {
        long result;
        if (elapsedCounter != 0) {
            result = elapsedCounter++;
        } else {
            result = SystemClock.elapsedRealtime();
        }
        return result;
    }

    public long getUptimeMillis() {
        return getElapsedTime();
    }

    public long elapsedSince(long start) {
        return getElapsedTime() - start;
    }

    public long getBaseTime() {
        long offset = offsetBase.get();
        if (offset == 0) {
            offset = getWallTimeMillis() - getElapsedTime();
            // compareAndSet keeps the first computed offset when threads race; for example, wall
            // 1,000,000 and elapsed 200,000 give 800,000.
            offsetBase.compareAndSet(0, offset);
            offset = offsetBase.get();
        }
        return offset;
    }

    public long clampedDelay(long wallTime) {
        return Math.min(wallTime - getBaseTime(), getElapsedTime());
    }

    public long getMinimumTime() {
        return getBaseTime() - 3600000;
    }

    public long resolveTime(long elapsedTime, long wallTime) {
        long baseTime = getBaseTime();
        long elapsed = getCurrentTime() - baseTime;
        long timeDiff = elapsedTime - wallTime;
        // The window is at most ten minutes; outside it, or if timeDiff exceeds the time elapsed,
        // the minimum time is returned.
        long threshold = Math.min(timeDiff, 600000);
        if (timeDiff > elapsed || wallTime < (baseTime - threshold) || wallTime > (baseTime + threshold)) {
            return getMinimumTime();
        }
        return baseTime + timeDiff;
    }
}
