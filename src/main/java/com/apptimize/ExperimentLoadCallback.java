package com.apptimize;

import java.util.List;

/**
 * Once the images of the visual changes are loaded, makes the changes the state of every bound view tree,
 * unless a newer state came in meanwhile.
 */
class ExperimentLoadCallback extends BaseRunnable implements LoadCallback {
    final ActivityBindings bindings;
    final Integer version;
    final List<VisualChange> entries;

    ExperimentLoadCallback(ActivityBindings bindings, Integer version, List<VisualChange> entries) {
        this.bindings = bindings;
        this.version = version;
        this.entries = entries;
    }

    @Override
    public void onSuccess() {
        if (ThreadUtil.isMainThread()) {
            bindings.scheduler.runInUiContext(this);
        } else {
            bindings.scheduler.runOnBackground(this);
        }
    }

    @Override
    public void onFailure() {
        ApptimizeLogger.warning(ActivityBindings.TAG, "" + entries.size());
    }

    @Override
    public void run() {
        if (!version.equals(bindings.viewState.getVersion())) {
            return;
        }
        bindings.viewState = ViewState.forEntries(entries, version + 1);
        for (ComponentBinder binding : bindings.getAllBindings()) {
            binding.setState(bindings.viewState);
        }
        bindings.flushEvents();
    }
}
