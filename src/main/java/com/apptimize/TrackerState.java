package com.apptimize;

/** States of the app's foreground tracking in ActivityTracker2. */
enum TrackerState {
    INITIAL, ACTIVE, PAUSING, STOPPED
}
