/*
 * Defers a call to the node's onError callback until some executor runs this task.
 */
package com.apptimize;

class NodeTask extends BaseRunnable {
    final TaskHost owner;
    final ReflectionCallbacks node;

    NodeTask(TaskHost owner, ReflectionCallbacks node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.onError();
    }
}
