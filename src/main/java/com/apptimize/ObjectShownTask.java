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
        ComponentBinder binding = ActivityBindings.access$2000(bindings, object, view, position);
        ActivityBindings.access$1500(bindings, binding, view);
        ActivityBindings.access$2100(bindings, object, position);
        ActivityBindings.access$3000(bindings, object);
    }
}
