package com.apptimize;

class DefaultIntervalBuilder extends IntervalBuilder<DefaultIntervalBuilder> {
    protected DefaultIntervalBuilder(EventType3 type) {
        super(type);
    }

    @Override
    protected DefaultIntervalBuilder self() {
        return this;
    }
}
