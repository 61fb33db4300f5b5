package com.apptimize;

class ScheduleTask extends BaseRunnable {
    final EventDatabaseHelper this$0;

    ScheduleTask(EventDatabaseHelper eventDatabaseHelper) {
        this.this$0 = eventDatabaseHelper;
    }

    @Override
    public void run() {
        SafeRunner.run(EventDatabaseHelper.logTag, new ScheduleInnerTask(this));
    }
}
