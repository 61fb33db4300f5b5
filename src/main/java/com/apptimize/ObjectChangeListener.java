/*
 * ObjectTracker calls it with a tracked object and its new position.
 */
package com.apptimize;

interface ObjectChangeListener {
    void onObjectChanged(Object object, int position);
}
