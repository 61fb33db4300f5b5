package com.apptimize;

class ScheduleTask extends Flags {
    final EventDatabaseHelper this$0;

    ScheduleTask(EventDatabaseHelper eventDatabaseHelper) {
        this.this$0 = eventDatabaseHelper;
    }

    @Override
    public void run() {
        TaskRunner.run(EventDatabaseHelper.logTag, new ScheduleInnerTask(this));
    }
}
