package com.apptimize;

/**
 * New results in the Store: the dashboard is sent the variables' new values.
 */
class TrackerStoreListener implements StoreListener {
    final EventTracker2 tracker;

    TrackerStoreListener(EventTracker2 tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onChanged() {
        tracker.sendVariableValues();
    }
}
