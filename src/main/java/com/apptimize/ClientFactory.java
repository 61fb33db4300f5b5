package com.apptimize;

final class ClientFactory extends NamedValueProvider<LifecycleManager> {
    @Override
    public LifecycleManager get() {
        EventRecorder recorder = new EventRecorder();
        LifecycleManager lifecycleManager = new LifecycleManager(recorder, new EventBuffer(), new EventSink2(recorder));

        ConsoleLogger.setRegistry(lifecycleManager.getRegistry());
        PreferenceStore.setLifecycleManager(lifecycleManager);

        return lifecycleManager;
    }
}
