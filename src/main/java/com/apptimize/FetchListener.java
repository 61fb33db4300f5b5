/*
 * Accepts two kinds of listener, screen observers and activity callbacks, through overloads.
 */
package com.apptimize;

public interface FetchListener {
    void addListener(ScreenObserver observer);

    void addListener(ActivityCallbacks callbacks);
}
