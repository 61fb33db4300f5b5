package com.apptimize;

/** Told of each ScreenObserver added to EventBuffer. */
interface ScreenObserverListener {
    void onObserved(ScreenObserver observer);
}
