/*
 * A list of view components that starts with its root component at index 0 and keeps that root and
 * its activity bindings as fields.
 */
package com.apptimize;

import java.util.ArrayList;

class ComponentArrayList extends ArrayList<ViewComponent>
{
    final ViewComponent rootComponent;
    final ActivityBindings activityBindings;

    ComponentArrayList(ActivityBindings activityBindings, ViewComponent rootComponent)
    {
        super();
        this.activityBindings = activityBindings;
        this.rootComponent = rootComponent;
        add(rootComponent);
    }
}
