package com.apptimize;

/**
 * Rebuilds the children of a node once its view has been laid out again.
 */
class ViewHierarchyBinder implements TaskHost {
    private final ViewBindingFactory factory;

    ViewHierarchyBinder(ViewBindingFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onChildrenChanged(ReflectionCallbacks node) {
        factory.getPoster().runLater(new NodeTask(this, node));
    }
}
