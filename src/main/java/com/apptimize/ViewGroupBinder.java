package com.apptimize;

/**
 * Rebuilds the children of a view group's node in the UI context.
 */
class ViewGroupBinder implements TaskHost {
    private final ViewBindingFactory factory;

    ViewGroupBinder(ViewBindingFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onChildrenChanged(ReflectionCallbacks node) {
        factory.getPoster().runInUiContext(new NodeHandlerTask(this, node));
    }
}
