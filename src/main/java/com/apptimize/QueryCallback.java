/*
 * Reports one listener's answer to a waiting query. Success only counts down the shared latch,
 * while failure first sets the shared result to false.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One listener's answer to EventProcessor's query: a failure vetoes the result.
 */
class QueryCallback implements LoadCallback {
    final EventProcessor processor;
    private final CountDownLatch latch;
    private final AtomicBoolean result;

    QueryCallback(EventProcessor processor, CountDownLatch latch, AtomicBoolean result) {
        this.processor = processor;
        this.latch = latch;
        this.result = result;
    }

    @Override
    public void onSuccess() {
        latch.countDown();
    }

    @Override
    public void onFailure() {
        // Set before the count-down, so a thread woken by the latch already sees the veto.
        result.set(false);
        latch.countDown();
    }
}
