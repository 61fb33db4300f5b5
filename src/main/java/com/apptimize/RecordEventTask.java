package com.apptimize;

class RecordEventTask extends BaseRunnable {
    final EventBatchManager this$0;
    final BaseQueryBuilder<?, ?> event;
    final DeliveryMode mode;

    RecordEventTask(EventBatchManager manager, BaseQueryBuilder<?, ?> event, DeliveryMode mode) {
        this.this$0 = manager;
        this.event = event;
        this.mode = mode;
    }

    @Override
    public void run() {
        EventBatchManager.callRecordEvent(this.this$0, this.event, this.mode);
    }
}
