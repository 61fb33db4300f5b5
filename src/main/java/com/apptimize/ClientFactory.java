package com.apptimize;

final class ClientFactory extends NamedValueProvider<LifecycleManager> {
    @Override
    public LifecycleManager get() {
        EventRecorder recorder = new EventRecorder();
        LifecycleManager lifecycleManager = new LifecycleManager(recorder, new ActivityLifecycleBus(), new ProcessSync(recorder));

        ConsoleLogger.setRegistry(lifecycleManager.getRegistry());
        PreferenceStore.setLifecycleManager(lifecycleManager);

        return lifecycleManager;
    }
}
