package com.apptimize;

class DefaultConfigBuilder extends MetricsBuilder<DefaultConfigBuilder> {
    protected DefaultConfigBuilder(EventType3 eventType3) {
        super(eventType3);
    }

    @Override
    protected DefaultConfigBuilder self() {
        return this;
    }
}
