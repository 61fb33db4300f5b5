package com.apptimize;

import org.json.JSONObject;

/**
 * Hands the dashboard's commands to the tracker; when the link drops, the tracker buffers its actions again.
 */
class QueueListener {
    final EventTracker2 tracker;

    QueueListener(EventTracker2 tracker, Object unused) {
        this.tracker = tracker;
    }

    void onMessage(JSONObject message) {
        tracker.handleMessage(message, tracker.lifecycleManager);
    }

    void onDisconnected() {
        EventTracker2.updateSuspended(tracker, false);
    }
}
