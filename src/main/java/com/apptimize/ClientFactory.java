package com.apptimize;

final class ClientFactory extends NamedValueProvider<ConfigHolder> {
    @Override
    public ConfigHolder get() {
        EventRecorder recorder = new EventRecorder();
        ConfigHolder client = new ConfigHolder(recorder, new EventBuffer(), new EventSink2(recorder));

        ConsoleLogger.setRegistry(client.getRegistry());
        PreferenceStore.setClient(client);

        return client;
    }
}
