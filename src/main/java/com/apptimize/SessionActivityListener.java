package com.apptimize;

import android.app.Activity;

class SessionActivityListener implements ActivityCallbacks {

    final SessionTracker tracker;

    SessionActivityListener(SessionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.handleResumed(activity);
        tracker.checkActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.handlePaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.checkActivity(activity);
    }

    /** only keep track of resume/pause/stop */
    @Override
    public void onActivityCreated(Activity activity) {
        // no op
    }

    /** only keep track of resume/pause/stop */
    @Override
    public void onActivitySaveInstanceState(Activity activity) {
        // no op
    }

    /** no distinction between start and resume */
    @Override
    public void onActivityStarted(Activity activity) {
        onActivityResumed(activity);
    }

    /** if there are no tracked activities left, notify the tracker */
    @Override
    public void onActivityDestroyed(Activity activity) {
        boolean isBackground;
        synchronized (tracker) {
            if (!tracker.createdActivities.contains(activity)) {
                return;
            }
            tracker.createdActivities.remove(activity);
            isBackground = tracker.createdActivities.isEmpty();
        }
        if (isBackground) {
            tracker.scheduleFlush(!tracker.isInStackTrace());
        }
    }
}
