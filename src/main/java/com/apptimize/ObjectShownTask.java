package com.apptimize;

import android.view.View;

/**
 * A tracked object (a fragment) shows its view: binds the view under the object and enters its screen.
 */
class ObjectShownTask extends BaseRunnable {
    final ActivityBindings bindings;
    final Object object;
    final View view;
    final Integer position;

    ObjectShownTask(ActivityBindings bindings, Object object, View view, Integer position) {
        this.bindings = bindings;
        this.object = object;
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        ComponentBinder binding = ActivityBindings.callGetOrCreateObjectBinding(bindings, object, view, position);
        ActivityBindings.callAttachViewListeners(bindings, binding, view);
        ActivityBindings.callGetObjectWatchers(bindings, object, position);
        ActivityBindings.callOnObjectAttached(bindings, object);
    }
}
