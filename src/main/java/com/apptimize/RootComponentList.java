/*
 * Holds view components for an activity's bindings, starting with the root component alone.
 */
package com.apptimize;

import java.util.ArrayList;

class RootComponentList extends ArrayList<ViewComponent> {
    final ViewComponent rootComponent;
    final ActivityBindings activityBindings;

    RootComponentList(ActivityBindings activityBindings, ViewComponent rootComponent) {
        this.activityBindings = activityBindings;
        this.rootComponent = rootComponent;
        // The root is added at construction, so a new list has exactly one element, the root.
        this.add(this.rootComponent);
    }
}
