package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a dynamic variable's value from the current results; the default stays
 * when there is none or it is not of the variable's type.
 */
class ObjectValueTask extends BaseRunnable {
    final ObjectValueGetter getter;
    final AtomicReference<Object> returnValue;

    ObjectValueTask(ObjectValueGetter getter, AtomicReference<Object> value) {
        this.getter = getter;
        this.returnValue = value;
    }

    @Override
    public void run() {
        String name = getter.apptimizeVar.name;
        if (Apptimize.isDisabled(name) || !Apptimize.checkStarted(name)) {
            return;
        }
        VariantValue value = Apptimize.instance.getVariantStore().findValue(name);
        if (value != null && value.getValue() != null
                && (getter.defaultValue == null || getter.defaultValue.getClass().isInstance(value.getValue()))) {
            returnValue.set(value.getValue());
        }
    }
}
