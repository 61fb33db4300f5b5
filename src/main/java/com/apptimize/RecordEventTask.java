/*
 * Defers one event record: it keeps the manager, the event builder and the delivery mode, and run
 * passes them to EventBatchManager.callRecordEvent on whatever thread runs the task.
 */
package com.apptimize;

class RecordEventTask extends BaseRunnable {
    final EventBatchManager manager;
    final BaseQueryBuilder<?, ?> event;
    final DeliveryMode mode;

    RecordEventTask(EventBatchManager manager, BaseQueryBuilder<?, ?> event, DeliveryMode mode) {
        this.manager = manager;
        this.event = event;
        this.mode = mode;
    }

    @Override
    public void run() {
        EventBatchManager.callRecordEvent(this.manager, this.event, this.mode);
    }
}
