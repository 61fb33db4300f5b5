/*
 * Forwards screen events for tracked objects to ActivityBindings: shown, hidden and activity
 * attachment go through its static helpers, and a view attaching reports the object as shown with
 * that view.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Tracked objects (fragments) shown and hidden, as the visual layer follows them.
 */
class ExperimentListener implements ScreenObserver {
    final ActivityBindings bindings;

    ExperimentListener(ActivityBindings bindings, Object marker) {
        this.bindings = bindings;
    }

    @Override
    public void onScreenShown(Object obj) {
        ActivityBindings.callOnObjectAttached(bindings, obj);
    }

    @Override
    public void onScreenHidden(Object obj) {
        ActivityBindings.callOnObjectDetached(bindings, obj);
    }

    @Override
    public void onViewAttached(Object obj, View view) {
        bindings.onObjectShown(obj, view, null);
    }

    @Override
    public void onViewDetached(Object obj) {
        // Detaching a view drops the object's entry in the object cache.
        bindings.objectCaches.remove(obj);
    }

    @Override
    public void onActivityAttached(Object obj, Activity activity) {
        ActivityBindings.callBindActivity(bindings, obj, activity);
    }
}
