package com.apptimize;

public class ExtendedBuilder extends NoopRecordBuilder<ExtendedBuilder> {
    protected ExtendedBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    public ExtendedBuilder self() {
        return this;
    }
}
