package com.apptimize;

/**
 * A dialog or popup closed: its bindings go.
 */
class ViewDetachTask extends BaseRunnable {
    final ActivityBindings bindings;
    final Element element;

    ViewDetachTask(ActivityBindings bindings, Element element) {
        this.bindings = bindings;
        this.element = element;
    }

    @Override
    public void run() {
        bindings.viewCaches.remove(element);
    }
}
