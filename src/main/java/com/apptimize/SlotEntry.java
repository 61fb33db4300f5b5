/*
 * Holds a key, timestamp and target for a TimingTracker; the EmptyHolder argument is ignored.
 */
package com.apptimize;

class SlotEntry {
    final TimingTracker owner;
    String key;
    long timestamp;
    SlotTarget target;

    private SlotEntry(TimingTracker owner) {
        this.owner = owner;
    }

    SlotEntry(TimingTracker owner, EmptyHolder access) {
        this(owner);
    }
}
