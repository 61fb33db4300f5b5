package com.apptimize;

/**
 * A tracked object moved to another position: its binding gets the path element of the new position.
 */
class ObjectChangeTask extends BaseRunnable {
    final ObjectListener listener;
    final Object object;
    final int position;
    final ComponentBinder binder;

    ObjectChangeTask(ObjectListener listener, Object object, int position, ComponentBinder binder) {
        this.listener = listener;
        this.object = object;
        this.position = position;
        this.binder = binder;
    }

    @Override
    public void run() {
        ViewComponent old = binder.getPropertyList().get(0);
        binder.replaceComponent(old.withIndex(position), listener.bindings.viewState);
    }
}
