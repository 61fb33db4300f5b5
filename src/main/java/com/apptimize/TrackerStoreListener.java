package com.apptimize;

/**
 * New results in the Store: the dashboard is sent the variables' new values.
 */
class TrackerStoreListener implements StoreListener {
    final EventTracker2 this$0;

    TrackerStoreListener(EventTracker2 tracker, Object unused) {
        this.this$0 = tracker;
    }

    @Override
    public void onChanged() {
        this$0.sendVariableValues();
    }
}
