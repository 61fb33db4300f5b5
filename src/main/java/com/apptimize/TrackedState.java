/*
 * Two states telling whether an item is tracked or untracked.
 */
package com.apptimize;

public enum TrackedState {
    TRACKED, UNTRACKED
}
