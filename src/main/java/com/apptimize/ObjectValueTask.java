package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a dynamic variable's value from the current results; the default stays
 * when there is none or it is not of the variable's type.
 */
class ObjectValueTask extends BaseRunnable {
    final ObjectValueGetter this$0;
    final AtomicReference<Object> val$value;

    ObjectValueTask(ObjectValueGetter getter, AtomicReference<Object> value) {
        this.this$0 = getter;
        this.val$value = value;
    }

    @Override
    public void run() {
        String name = this$0.apptimizeVar.name;
        if (Apptimize.d(name) || !Apptimize.checkStarted(name)) {
            return;
        }
        VariantValue value = Apptimize.g.getVariantStore().findValue(name);
        if (value != null && value.getValue() != null
                && (this$0.defaultValue == null || this$0.defaultValue.getClass().isInstance(value.getValue()))) {
            val$value.set(value.getValue());
        }
    }
}
