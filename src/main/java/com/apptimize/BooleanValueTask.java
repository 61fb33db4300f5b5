/*
 * Sets the shared flag to whether the store's value for the name equals Boolean.TRUE. A missing
 * value or any non-Boolean value gives false.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads whether the named feature is on in the current results.
 */
class BooleanValueTask extends BaseRunnable {
    final BooleanValueGetter getter;
    final AtomicBoolean returnValue;

    BooleanValueTask(BooleanValueGetter getter, AtomicBoolean value) {
        this.getter = getter;
        this.returnValue = value;
    }

    @Override
    public void run() {
        // Returning early leaves the flag exactly as the caller set it.
        if (Apptimize.isDisabled(getter.name) || !Apptimize.checkStarted(getter.name)) {
            return;
        }
        VariantValue value = Apptimize.instance.getVariantStore().findValue(getter.name);
        returnValue.set(value != null && Boolean.TRUE.equals(value.getValue()));
    }
}
