package com.apptimize;

public class ExtendedBuilder extends NoopRecordBuilder<ExtendedBuilder> {
    protected ExtendedBuilder(ApptimizeEventType eventType3) {
        super(eventType3);
    }

    @Override
    public ExtendedBuilder self() {
        return this;
    }
}
