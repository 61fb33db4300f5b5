package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles/queues events
 *
 */
public class EventBuffer implements FetchListener {

    @SuppressWarnings("unused")
    private static final String TAG = EventBuffer.class.getSimpleName();

    private List<ActivityCallbacks> events = new ArrayList<>();

    public EventBuffer() {
    }

    @Override
    public void onFetched(ActivityCallbacks activityCallbacks) {
        events.add(activityCallbacks);
    }

    @Override
    public void onFailed(ScreenObserver activityCallbacks) {
        if (listener != null) {
            listener.onObserved(activityCallbacks);
        }
    }

    private ScreenObserverListener listener;
}
