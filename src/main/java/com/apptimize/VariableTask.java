package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Declares a dynamic variable: the first declaration of a name is the one kept and given back.
 */
class VariableTask extends BaseRunnable {
    final VariableGetter this$0;
    final AtomicReference<ApptimizeVar> val$value;

    VariableTask(VariableGetter getter, AtomicReference<ApptimizeVar> value) {
        this.this$0 = getter;
        this.val$value = value;
    }

    @Override
    public void run() {
        ApptimizeVar declared = ApptimizeVar.declared.putIfAbsent(this$0.apptimizeVar.name, this$0.apptimizeVar);
        val$value.set(declared != null ? declared : this$0.apptimizeVar);
    }
}
