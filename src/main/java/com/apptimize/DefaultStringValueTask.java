package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the named value of the current results as a string; the default stays when there is none.
 */
class DefaultStringValueTask extends BaseRunnable {
    final DefaultStringValueGetter getter;
    final AtomicReference<String> returnValue;

    DefaultStringValueTask(DefaultStringValueGetter getter, AtomicReference<String> value) {
        this.getter = getter;
        this.returnValue = value;
    }

    @Override
    public void run() {
        if (Apptimize.isDisabled(getter.varName) || !Apptimize.checkStarted(getter.varName)) {
            return;
        }
        VariantValue value = Apptimize.instance.getVariantStore().findValue(getter.varName);
        if (value != null && value.getValue() instanceof String) {
            returnValue.set((String) value.getValue());
        }
    }
}
