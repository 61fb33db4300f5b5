package com.apptimize;

/** The last app-wide event ActivityTracker2 reported, replayed to listeners that join later. */
enum VisibilityState {
    NONE, STARTED, RESUMED, STOPPED
}
