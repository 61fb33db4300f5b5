package com.apptimize;

class DefaultIntervalBuilder extends IntervalBuilder<DefaultIntervalBuilder> {
    protected DefaultIntervalBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultIntervalBuilder self() {
        return this;
    }
}
