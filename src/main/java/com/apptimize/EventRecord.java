package com.apptimize;

/**
 * The call an EventTracker is currently replaying on its target, so that the
 * call does not record itself again.
 */
class EventRecord {
    final String name;
    final Object[] args;

    EventRecord(String name, Object[] args) {
        this.name = name;
        this.args = args;
    }
}
