/*
 * Reads a named attribute by passing an AttributeValueTask to the core executor's runSync and
 * returning whatever the task left in a shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AttributeValueGetter extends NamedValueProvider<Object> {
    AttributeValueGetter(String attributeName) {
        this.attributeName = attributeName;
    }

    final String attributeName;

    @Override
    public Object get() {
        // Starts as null, so null is returned if the task stores nothing.
        AtomicReference<Object> attributeRef = new AtomicReference<Object>(null);
        Apptimize.core.getExecutor().runSync(new AttributeValueTask(this, attributeRef));
        return attributeRef.get();
    }
}
