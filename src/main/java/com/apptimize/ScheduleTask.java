/*
 * Runs a ScheduleInnerTask through SafeRunner under the database helper's log tag, so opening the
 * writable database goes through that wrapper.
 */
package com.apptimize;

class ScheduleTask extends BaseRunnable {
    final EventDatabaseHelper helper;

    ScheduleTask(EventDatabaseHelper eventDatabaseHelper) {
        this.helper = eventDatabaseHelper;
    }

    @Override
    public void run() {
        SafeRunner.run(EventDatabaseHelper.logTag, new ScheduleInnerTask(this));
    }
}
