package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the named value of the current results as a string; the default stays when there is none.
 */
class DefaultStringValueTask extends BaseRunnable {
    final DefaultStringValueGetter this$0;
    final AtomicReference<String> val$value;

    DefaultStringValueTask(DefaultStringValueGetter getter, AtomicReference<String> value) {
        this.this$0 = getter;
        this.val$value = value;
    }

    @Override
    public void run() {
        if (Apptimize.d(this$0.varName) || !Apptimize.checkStarted(this$0.varName)) {
            return;
        }
        VariantValue value = Apptimize.g.getVariantStore().findValue(this$0.varName);
        if (value != null && value.getValue() instanceof String) {
            val$value.set((String) value.getValue());
        }
    }
}
