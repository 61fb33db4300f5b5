package com.apptimize;

class DefaultConfigBuilder extends MetricsBuilder<DefaultConfigBuilder> {
    protected DefaultConfigBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultConfigBuilder self() {
        return this;
    }
}
