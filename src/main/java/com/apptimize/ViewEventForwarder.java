/*
 * Passes view attach and detach callbacks for an element straight to the held ActivityBindings
 * through its static callOnViewShown and callOnViewDetached helpers.
 */
package com.apptimize;

import android.view.View;

class ViewEventForwarder implements ViewListener {
    final ActivityBindings activityBindings;

    ViewEventForwarder(ActivityBindings activityBindings, Object marker) {
        this.activityBindings = activityBindings;
    }

    @Override
    public void attachView(Element element, View view) {
        ActivityBindings.callOnViewShown(activityBindings, element, view);
    }

    @Override
    public void detachView(Element element) {
        ActivityBindings.callOnViewDetached(activityBindings, element);
    }
}
