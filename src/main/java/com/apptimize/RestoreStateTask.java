package com.apptimize;

class RestoreStateTask extends BaseRunnable {
    final EventBatchManager this$0;

    RestoreStateTask(EventBatchManager manager) {
        this.this$0 = manager;
    }

    @Override
    public void run() {
        EventBatchManager.callRestoreState(this.this$0);
    }
}
