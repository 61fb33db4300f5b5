package com.apptimize;

/**
 * Optional observer of the activity-bound tasks UiThreadPoster runs; none is set by default.
 */
abstract class TaskMonitor {
    static TaskMonitor current;

    abstract void onTaskStart(ActivityTask task);

    abstract void onTaskEnd();
}
