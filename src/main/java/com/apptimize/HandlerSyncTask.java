package com.apptimize;

import java.util.concurrent.CountDownLatch;

class HandlerSyncTask extends BaseRunnable {
    final EventBatchManager this$0;
    final CountDownLatch latch;

    HandlerSyncTask(EventBatchManager manager, CountDownLatch latch) {
        this.this$0 = manager;
        this.latch = latch;
    }

    @Override
    public void run() {
        this.latch.countDown();
    }
}
