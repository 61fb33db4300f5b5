/*
 * Logs the tracker's current state as JSON through EventLogger under StateTracker's log tag;
 * describe names the action by its class.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * The StateTracker's HIDE slot: writes its state to the debug log.
 */
class HideAction implements ResultHandler<StateSnapshot> {
    final StateTracker tracker;
    final LifecycleManager lifecycleManager;

    HideAction(StateTracker tracker, LifecycleManager lifecycleManager) {
        this.tracker = tracker;
        this.lifecycleManager = lifecycleManager;
    }

    @Override
    public void handle() throws JSONException {
        // A JSONException from building the JSON is passed on to the caller of handle.
        EventLogger.logValue(StateTracker.logTag, tracker.getState().toJson());
    }

    @Override
    public String describe() {
        return HideAction.class.getSimpleName();
    }
}
