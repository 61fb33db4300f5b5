package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the named value of the configuration's value groups from the current results.
 */
class AttributeValueTask extends BaseRunnable {
    final AttributeValueGetter this$0;
    final AtomicReference<Object> val$value;

    AttributeValueTask(AttributeValueGetter getter, AtomicReference<Object> value) {
        this.this$0 = getter;
        this.val$value = value;
    }

    @Override
    public void run() {
        if (Apptimize.d(this$0.attributeName) || !Apptimize.checkStarted(this$0.attributeName)) {
            return;
        }
        ExperimentData result = Apptimize.g.getVariantStore().getResult();
        VariantValue value = result == null ? null : result.getNamedVariants().get(this$0.attributeName);
        if (value != null) {
            val$value.set(value.getValue());
        }
    }
}
