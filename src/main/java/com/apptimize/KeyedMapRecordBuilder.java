package com.apptimize;

class KeyedMapRecordBuilder extends NamedBuilder<KeyedMapRecordBuilder> {
    protected KeyedMapRecordBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected KeyedMapRecordBuilder self() {
        return this;
    }
}
