/*
 * Runnable that opens the writable database through the helper held by its ScheduleTask.
 */
package com.apptimize;

class ScheduleInnerTask extends BaseRunnable {
    final ScheduleTask scheduleTask;

    ScheduleInnerTask(ScheduleTask scheduleTask) {
        this.scheduleTask = scheduleTask;
    }

    @Override
    public void run() {
        this.scheduleTask.helper.openWritable();
    }
}
