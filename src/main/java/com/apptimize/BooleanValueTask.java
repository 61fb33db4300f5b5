package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads whether the named feature is on in the current results.
 */
class BooleanValueTask extends BaseRunnable {
    final BooleanValueGetter this$0;
    final AtomicBoolean val$value;

    BooleanValueTask(BooleanValueGetter getter, AtomicBoolean value) {
        this.this$0 = getter;
        this.val$value = value;
    }

    @Override
    public void run() {
        if (Apptimize.d(this$0.name) || !Apptimize.checkStarted(this$0.name)) {
            return;
        }
        VariantValue value = Apptimize.g.getVariantStore().findValue(this$0.name);
        val$value.set(value != null && Boolean.TRUE.equals(value.getValue()));
    }
}
