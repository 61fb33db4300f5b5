package com.apptimize;

final class ClientFactory extends NamedValueProvider<LifecycleManager> {
    @Override
    public LifecycleManager get() {
        EventRecorder recorder = new EventRecorder();
        LifecycleManager client = new LifecycleManager(recorder, new EventBuffer(), new EventSink2(recorder));

        ConsoleLogger.setRegistry(client.getRegistry());
        PreferenceStore.setClient(client);

        return client;
    }
}
