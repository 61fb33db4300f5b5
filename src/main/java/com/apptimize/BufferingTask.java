package com.apptimize;

class BufferingTask extends BaseRunnable {
    final EventBatchManager this$0;

    BufferingTask(EventBatchManager manager) {
        this.this$0 = manager;
    }

    @Override
    public void run() {
        EventBatchManager.setBuffering(this.this$0, true);
    }
}
