package com.apptimize;

class ScheduleInnerTask extends BaseRunnable {
    final ScheduleTask this$0;

    ScheduleInnerTask(ScheduleTask scheduleTask) {
        this.this$0 = scheduleTask;
    }

    @Override
    public void run() {
        this.this$0.this$0.openWritable();
    }
}
