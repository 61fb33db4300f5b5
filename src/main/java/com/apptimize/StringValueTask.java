package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the identifier of the current results: the id this device is bucketed under.
 */
class StringValueTask extends BaseRunnable {
    final StringValueGetter getter;
    final AtomicReference<String> returnValue;

    StringValueTask(StringValueGetter getter, AtomicReference<String> value) {
        this.getter = getter;
        this.returnValue = value;
    }

    @Override
    public void run() {
        if (Apptimize.isDisabled(getter.getName()) || !Apptimize.checkStarted(getter.getName())) {
            return;
        }
        ExperimentData result = Apptimize.instance.getVariantStore().getResult();
        if (result != null) {
            returnValue.set(result.getIdentifier());
        }
    }
}
