package com.apptimize;

/** Handle of a listener registered with SessionTracker. */
class ListenerHandle {
    final SessionTracker tracker;
    final LifecycleDelegate delegate;

    ListenerHandle(SessionTracker tracker, LifecycleDelegate delegate) {
        this.tracker = tracker;
        this.delegate = delegate;
    }
}
