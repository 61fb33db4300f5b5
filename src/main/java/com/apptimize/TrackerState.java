package com.apptimize;

/** States of the app's foreground tracking in SessionTracker. */
enum TrackerState {
    INITIAL, ACTIVE, PAUSING, STOPPED
}
