package com.apptimize;

/**
 * The StateTracker's SHOW slot: makes its state's checksum known to the other processes.
 */
class ShowAction implements ResultHandler<StateSnapshot> {
    final StateTracker tracker;

    ShowAction(StateTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void handle() {
        tracker.report();
    }

    @Override
    public String describe() {
        return ShowAction.class.getSimpleName();
    }
}
