package com.apptimize;

/**
 * What a SlotEntry points at.
 */
interface SlotTarget {
}
