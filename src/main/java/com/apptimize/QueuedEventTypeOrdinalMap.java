/*
 * Maps each QueuedEventType's ordinal to a fixed case number: c to 1, g to 2, a to 3, b to 4, e to
 * 5 and f to 6. For example, g is the sixth constant, ordinal 5, so ordinalMap[5] is 2.
 */
package com.apptimize;

class QueuedEventTypeOrdinalMap {
    static final int[] ordinalMap = new int[QueuedEventType.values().length];

    static {
        try {
            // Each entry has its own catch, so a constant missing at run time leaves its slot at 0
            // and does not stop class initialisation.
            ordinalMap[QueuedEventType.c.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[QueuedEventType.g.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            ordinalMap[QueuedEventType.a.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            ordinalMap[QueuedEventType.b.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            ordinalMap[QueuedEventType.e.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            ordinalMap[QueuedEventType.f.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
    }
}
