package com.apptimize;

import org.json.JSONObject;

/**
 * Hands the dashboard's commands to the tracker; when the link drops, the tracker buffers its actions again.
 */
class QueueListener {
    final DashboardClient tracker;

    QueueListener(DashboardClient tracker, Object unused) {
        this.tracker = tracker;
    }

    void onMessage(JSONObject message) {
        tracker.handleMessage(message, tracker.lifecycleManager);
    }

    void onDisconnected() {
        DashboardClient.updateSuspended(tracker, false);
    }
}
