package com.apptimize;

import android.view.View;

import java.util.ArrayList;

/**
 * An Activity went away: drops the bindings of dialogs and popups whose windows are gone with it.
 */
class ActivityDestroyTask extends BaseRunnable {
    final ActivityBindings bindings;

    ActivityDestroyTask(ActivityBindings bindings) {
        this.bindings = bindings;
    }

    @Override
    public void run() {
        for (Element element : new ArrayList<Element>(bindings.viewCaches.keys())) {
            View root = ViewUtils.getRootViewOf(element.get());
            if (root == null || root.getWindowToken() == null) {
                bindings.viewCaches.remove(element);
            }
        }
    }
}
