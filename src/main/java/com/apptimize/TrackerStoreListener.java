package com.apptimize;

/**
 * New results in the Store: the dashboard is sent the variables' new values.
 */
class TrackerStoreListener implements StoreListener {
    final DashboardClient tracker;

    TrackerStoreListener(DashboardClient tracker, Object unused) {
        this.tracker = tracker;
    }

    @Override
    public void onChanged() {
        tracker.sendVariableValues();
    }
}
