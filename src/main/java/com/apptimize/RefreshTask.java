package com.apptimize;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the current Activity's views and loads the visual changes of the current results; once their images
 * are in, ExperimentLoadCallback applies them. After a resume the Activity's screen is entered.
 */
class RefreshTask extends BaseRunnable implements ActivityTask {
    final ActivityBindings bindings;
    final boolean resumed;

    RefreshTask(ActivityBindings bindings, boolean resumed) {
        this.bindings = bindings;
        this.resumed = resumed;
    }

    @Override
    public void run() {
        if (!ThreadUtil.isMainThread()) {
            bindings.scheduler.runOnBackground(this);
            return;
        }
        bindings.scheduler.runWithActivity(this);
    }

    @Override
    public void run(Activity activity) {
        if (activity == null || !ActivityBindings.callIsActivityEnabled(bindings, activity)) {
            return;
        }
        ComponentBinder binding = bindings.getOrCreateActivityBinding(activity);
        ActivityBindings.callAttachViewListeners(bindings, binding, ViewUtils.getRootView(activity));
        if (resumed) {
            bindings.store.enter(bindings.getActivityWatchers(activity));
        }
        ExperimentData current = bindings.store.getCurrent();
        List<VisualChange> entries = current == null ? new ArrayList<VisualChange>() : current.getEntries();
        bindings.imageCache.load((List) entries, new ExperimentLoadCallback(bindings, bindings.viewState.getVersion(), entries));
    }
}
