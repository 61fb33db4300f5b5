/*
 * Runnable whose run only calls onError on the node it was built with; the task host is stored
 * beside it.
 */
package com.apptimize;

class NodeHandlerTask extends BaseRunnable {
    final ReflectionCallbacks node;
    final TaskHost taskHost;

    NodeHandlerTask(TaskHost taskHost, ReflectionCallbacks node) {
        this.taskHost = taskHost;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.onError();
    }
}
