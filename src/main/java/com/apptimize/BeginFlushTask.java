package com.apptimize;

import java.util.concurrent.CountDownLatch;

// Holds the event thread until the flush that EventBatchManager.beginFlush started is ended.
class BeginFlushTask extends BaseRunnable {
    final EventBatchManager manager;
    final CountDownLatch latch;

    BeginFlushTask(EventBatchManager manager, CountDownLatch latch) {
        this.manager = manager;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            this.latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
