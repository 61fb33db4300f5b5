package com.apptimize;

/**
 * Rebuilds a node's children when the view group of the node changes.
 */
interface TaskHost {
    void onChildrenChanged(ReflectionCallbacks node);
}
