package com.apptimize;

import android.view.View;

/**
 * Runs once the view has its new state: processes the changes that wait for the view to be shown.
 */
class AttachListenersTask extends BaseRunnable {
    final ViewTreeNode node;
    final View view;

    AttachListenersTask(ViewTreeNode node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void run() {
        if (view.isShown()) {
            node.onPause();
        }
    }
}
