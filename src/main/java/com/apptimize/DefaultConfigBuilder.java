package com.apptimize;

class DefaultConfigBuilder extends MetricsBuilder<DefaultConfigBuilder> {
    protected DefaultConfigBuilder(EventType3 type) {
        super(type);
    }

    @Override
    protected DefaultConfigBuilder self() {
        return this;
    }
}
