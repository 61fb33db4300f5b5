package com.apptimize;

/** The last app-wide event SessionTracker reported, replayed to listeners that join later. */
enum VisibilityState {
    NONE, STARTED, RESUMED, STOPPED
}
