package com.apptimize;

/**
 * The Activity pauses: the bound trees process the changes that wait for it, and the snapshot is sent.
 */
class PauseTask extends BaseRunnable {
    final ActivityBindings bindings;

    PauseTask(ActivityBindings bindings) {
        this.bindings = bindings;
    }

    @Override
    public void run() {
        for (ComponentBinder binding : bindings.getAllBindings()) {
            binding.controller.onCancel();
        }
        bindings.flushEvents();
    }
}
