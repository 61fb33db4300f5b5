/*
 * Fetches an ApptimizeVar by passing a VariableTask to the core executor's runSync and returning
 * what the task stored.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class VariableGetter extends NamedValueProvider {
    VariableGetter(ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }

    final ApptimizeVar apptimizeVar;

    @Override
    public ApptimizeVar get() {
        // Starts empty, so null is returned if the task stores nothing.
        AtomicReference<ApptimizeVar> value = new AtomicReference<ApptimizeVar>();
        Apptimize.core.getExecutor().runSync(new VariableTask(this, value));
        return value.get();
    }
}
