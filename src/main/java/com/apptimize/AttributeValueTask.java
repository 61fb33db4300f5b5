/*
 * Looks up the named value in the variant store's current result and places it in the shared
 * reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the named value of the configuration's value groups from the current results.
 */
class AttributeValueTask extends BaseRunnable {
    final AttributeValueGetter getter;
    final AtomicReference<Object> returnValue;

    AttributeValueTask(AttributeValueGetter getter, AtomicReference<Object> value) {
        this.getter = getter;
        this.returnValue = value;
    }

    @Override
    public void run() {
        // Returning here, like a null result or a missing name below, leaves the reference holding
        // whatever the caller put in it.
        if (Apptimize.isDisabled(getter.attributeName) || !Apptimize.checkStarted(getter.attributeName)) {
            return;
        }
        ExperimentData result = Apptimize.instance.getVariantStore().getResult();
        VariantValue value = result == null ? null : result.getNamedVariants().get(getter.attributeName);
        if (value != null) {
            // The stored object is the raw value, with no type conversion.
            returnValue.set(value.getValue());
        }
    }
}
