package com.apptimize;

class KeyedMapRecordBuilder extends NamedBuilder<KeyedMapRecordBuilder> {
    protected KeyedMapRecordBuilder(EventType3 eventType3) {
        super(eventType3);
    }

    @Override
    protected KeyedMapRecordBuilder self() {
        return this;
    }
}
