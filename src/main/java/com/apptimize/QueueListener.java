package com.apptimize;

import org.json.JSONObject;

/**
 * Hands the dashboard's commands to the tracker; when the link drops, the tracker buffers its actions again.
 */
class QueueListener {
    final EventTracker2 this$0;

    QueueListener(EventTracker2 tracker, Object unused) {
        this.this$0 = tracker;
    }

    void onMessage(JSONObject message) {
        this$0.handleMessage(message, this$0.listener);
    }

    void onDisconnected() {
        EventTracker2.updateSuspended(this$0, false);
    }
}
