/*
 * Reacts to object changes by looking the object up in the bindings' object cache; only objects
 * that have a ComponentBinder get an ObjectChangeTask scheduled for later and mark the session
 * recorder dirty.
 */
package com.apptimize;

class ObjectListener implements ObjectChangeListener {
    final ActivityBindings bindings;

    private ObjectListener(ActivityBindings activityBindings) {
        this.bindings = activityBindings;
    }

    ObjectListener(ActivityBindings activityBindings, Object marker) {
        this(activityBindings);
    }

    @Override
    public void onObjectChanged(Object obj, int position) {
        ComponentBinder binder = this.bindings.objectCaches.getItem(obj);
        if (binder != null) {
            this.bindings.scheduler.runLater(new ObjectChangeTask(this, obj, position, binder));
            this.bindings.sessionRecorder.markDirty();
        }
    }
}
