package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the identifier of the current results: the id this device is bucketed under.
 */
class StringValueTask extends BaseRunnable {
    final StringValueGetter this$0;
    final AtomicReference<String> val$value;

    StringValueTask(StringValueGetter getter, AtomicReference<String> value) {
        this.this$0 = getter;
        this.val$value = value;
    }

    @Override
    public void run() {
        if (Apptimize.d(this$0.getName()) || !Apptimize.checkStarted(this$0.getName())) {
            return;
        }
        ExperimentData result = Apptimize.g.getVariantStore().getResult();
        if (result != null) {
            val$value.set(result.getIdentifier());
        }
    }
}
