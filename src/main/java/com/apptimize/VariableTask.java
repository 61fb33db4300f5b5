package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Declares a dynamic variable: the first declaration of a name is the one kept and given back.
 */
class VariableTask extends BaseRunnable {
    final VariableGetter getter;
    final AtomicReference<ApptimizeVar> returnValue;

    VariableTask(VariableGetter getter, AtomicReference<ApptimizeVar> value) {
        this.getter = getter;
        this.returnValue = value;
    }

    @Override
    public void run() {
        ApptimizeVar declared = ApptimizeVar.declared.putIfAbsent(getter.apptimizeVar.name, getter.apptimizeVar);
        returnValue.set(declared != null ? declared : getter.apptimizeVar);
    }
}
