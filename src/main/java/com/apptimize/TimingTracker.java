package com.apptimize;

/**
 * Owner of the TimingRecords and their slots: the number of slots each record has.
 */
class TimingTracker {
    static int slotCount;
}
