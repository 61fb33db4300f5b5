package com.apptimize;

// Delay before a failed request is sent again: doubles on each failure, none once a request went through.
class RetryDelay {
    static final long FIRST = 1000;
    static final long MAX = 60000;
    private long delay;

    synchronized void reset() {
        delay = 0;
    }

    synchronized void backOff() {
        delay = delay == 0 ? FIRST : delay * 2;
    }

    synchronized long getDelay() {
        return delay;
    }
}
