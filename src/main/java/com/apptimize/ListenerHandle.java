package com.apptimize;

/** Handle of a listener registered with ActivityTracker2. */
class ListenerHandle {
    final ActivityTracker2 tracker;
    final LifecycleDelegate delegate;

    ListenerHandle(ActivityTracker2 tracker, LifecycleDelegate delegate) {
        this.tracker = tracker;
        this.delegate = delegate;
    }
}
