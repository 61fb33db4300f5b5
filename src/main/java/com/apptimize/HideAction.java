package com.apptimize;

import org.json.JSONException;

/**
 * The StateTracker's HIDE slot: writes its state to the debug log.
 */
class HideAction implements ResultHandler<StateSnapshot> {
    final StateTracker tracker;
    final LifecycleManager config;

    HideAction(StateTracker tracker, LifecycleManager config) {
        this.tracker = tracker;
        this.config = config;
    }

    @Override
    public void handle() throws JSONException {
        EventLogger.logValue(StateTracker.logTag, tracker.getState().toJson());
    }

    @Override
    public String describe() {
        return HideAction.class.getSimpleName();
    }
}
