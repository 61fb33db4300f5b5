package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners that a tracked object (a fragment shown in a view) moved to another position.
 */
class ObjectTracker {
    private final List<ObjectChangeListener> listeners = new CopyOnWriteArrayList<ObjectChangeListener>();

    void addListener(ObjectChangeListener listener) {
        listeners.add(listener);
    }

    void onObjectChanged(Object object, int position) {
        for (ObjectChangeListener listener : listeners) {
            listener.onObjectChanged(object, position);
        }
    }
}
