package com.apptimize;

/** Told of each ScreenObserver added to ActivityLifecycleBus. */
interface ScreenObserverListener {
    void onObserved(ScreenObserver observer);
}
