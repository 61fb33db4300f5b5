/*
 * Implements the dashboard command handler by passing each command to static helpers on
 * ActivityBindings, which all take the shared bindings object. Variant selection is the only
 * command that is deferred: it goes through the bindings' scheduler so that it can run with an
 * Activity. The other message commands go straight to callApplyConfig, and refresh asks for a
 * refresh directly.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Routes the dashboard's commands: a selection with its changes goes to the current Activity, the recorder's
 * settings to the session recorder, and a refresh re-applies the current results.
 */
class DashboardCommandRouter implements DashboardCommandHandler {
    final ActivityBindings bindings;

    DashboardCommandRouter(ActivityBindings bindings, Object marker) {
        this.bindings = bindings;
    }

    @Override
    public void refresh() {
        // Passes false as the second argument; ActivityBindings decides what that flag means for
        // the refresh.
        ActivityBindings.callRequestRefresh(bindings, false);
    }

    @Override
    public void selectVariant(final JSONObject message) {
        bindings.scheduler.runWithActivity(new ActivityTask() {
            @Override
            public void run(Activity activity) {
                // When the scheduled task receives no Activity, the selection is dropped and not
                // applied or retried here.
                if (activity != null) {
                    ActivityBindings.callApplyActivityConfig(bindings, activity, message);
                }
            }
        });
    }

    @Override
    public void removeRule(JSONObject message) {
        // The removal, persist, screen, run and tracking commands all share this one call with the
        // message unchanged, so nothing in this class tells them apart.
        ActivityBindings.callApplyConfig(bindings, message);
    }

    @Override
    public void persist(JSONObject message) {
        ActivityBindings.callApplyConfig(bindings, message);
    }

    @Override
    public void persistScreen(JSONObject message) {
        ActivityBindings.callApplyConfig(bindings, message);
    }

    @Override
    public void run(JSONObject message) {
        ActivityBindings.callApplyConfig(bindings, message);
    }

    @Override
    public void persistTracking(JSONObject message) {
        ActivityBindings.callApplyConfig(bindings, message);
    }
}
