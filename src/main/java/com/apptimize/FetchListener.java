package com.apptimize;

public interface FetchListener {
    void onFailed(ScreenObserver observer);

    void onFetched(ActivityCallbacks callbacks);
}
