package com.apptimize;

import android.view.ViewTreeObserver;

import java.util.HashSet;
import java.util.Set;

/**
 * A bound window was laid out again: every node rebinds its children, so views the app added get the changes
 * and views it removed give their values back.
 */
class GlobalLayoutListener extends BaseRunnable implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityBindings bindings;

    GlobalLayoutListener(ActivityBindings bindings) {
        this.bindings = bindings;
    }

    @Override
    public void onGlobalLayout() {
        bindings.scheduler.runInUiContext(this);
    }

    @Override
    public void run() {
        for (ComponentBinder binding : bindings.getAllBindings()) {
            Set<ViewCallback> nodes = new HashSet<ViewCallback>();
            binding.collectNodes(nodes);
            for (ViewCallback node : nodes) {
                ((ReflectionCallbacks) node).onError();
            }
        }
        bindings.sessionRecorder.markDirty();
    }
}
