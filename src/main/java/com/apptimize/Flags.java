package com.apptimize;

/**
 * Flow counters read by loops; they stay at their defaults.
 */
final class Flags {
    static int counter;
    static int state;

    private Flags() {
    }
}
