/*
 * Holds counters for one timed entry: a time, a name, success and failure counts, and a slot array
 * sized by TimingTracker.slotCount.
 */
package com.apptimize;

class TimingRecord {
    final TimingTracker owner;
    long time;
    String name;
    int successes;
    int failures;
    SlotEntry[] slots;

    TimingRecord(TimingTracker owner, long time, String name) {
        this.owner = owner;
        this.successes = 0;
        this.failures = 0;
        this.slots = new SlotEntry[TimingTracker.slotCount];
        this.time = time;
        this.name = name;
    }

    @Override
    public String toString() {
        // Prints the time, successes and failures separated by spaces, for example 1200 3 1; the
        // name and slots are left out.
        return "" + this.time + " " + this.successes + " " + this.failures;
    }
}
