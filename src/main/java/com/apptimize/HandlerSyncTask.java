/*
 * Counts down the latch when run, so a thread awaiting the latch is released once this task has
 * run.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class HandlerSyncTask extends BaseRunnable {
    final EventBatchManager manager;
    final CountDownLatch latch;

    HandlerSyncTask(EventBatchManager manager, CountDownLatch latch) {
        this.manager = manager;
        this.latch = latch;
    }

    @Override
    public void run() {
        this.latch.countDown();
    }
}
