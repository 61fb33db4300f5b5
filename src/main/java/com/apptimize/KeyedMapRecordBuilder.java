package com.apptimize;

class KeyedMapRecordBuilder extends NamedBuilder<KeyedMapRecordBuilder> {
    protected KeyedMapRecordBuilder(ApptimizeEventType eventType3) {
        super(eventType3);
    }

    @Override
    protected KeyedMapRecordBuilder self() {
        return this;
    }
}
