/*
 * Builds a LifecycleManager and registers it as the clock source for ConsoleLogger and as
 * PreferenceStore's manager before returning it.
 */
package com.apptimize;

final class ClientFactory extends NamedValueProvider<LifecycleManager> {
    @Override
    public LifecycleManager get() {
        EventRecorder recorder = new EventRecorder();
        // One EventRecorder is shared by the manager and its ProcessSync.
        LifecycleManager lifecycleManager = new LifecycleManager(recorder, new ActivityLifecycleBus(), new ProcessSync(recorder));

        ConsoleLogger.setClock(lifecycleManager.getClock());
        PreferenceStore.setLifecycleManager(lifecycleManager);

        return lifecycleManager;
    }
}
