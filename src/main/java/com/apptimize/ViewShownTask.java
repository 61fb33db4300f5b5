/*
 * Binds the views of a dialog or popup shown over an Activity: run only asks the bindings'
 * scheduler for the current Activity, and run(activity) does the work with it.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * A dialog or popup is shown over the current Activity: binds its views and enters its screen.
 */
class ViewShownTask extends BaseRunnable implements ActivityTask {
    final ActivityBindings bindings;
    final Element element;
    final View view;

    ViewShownTask(ActivityBindings bindings, Element element, View view) {
        this.bindings = bindings;
        this.element = element;
        this.view = view;
    }

    @Override
    public void run() {
        bindings.scheduler.runWithActivity(this);
    }

    @Override
    public void run(Activity activity) {
        // Nothing happens when there is no Activity or view, or when binding is off for this
        // Activity.
        if (activity == null || view == null || !ActivityBindings.callIsActivityEnabled(bindings, activity)) {
            return;
        }
        // The binding is created or reused first, so its listeners attach before the element's
        // watchers enter the store.
        ComponentBinder binding = ActivityBindings.callGetOrCreateViewBinding(bindings, activity, element, view);
        ActivityBindings.callAttachViewListeners(bindings, binding, view);
        bindings.store.enter(ActivityBindings.callGetViewWatchers(bindings, activity, element));
    }
}
