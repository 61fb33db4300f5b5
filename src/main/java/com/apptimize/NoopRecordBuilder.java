package com.apptimize;

public abstract class NoopRecordBuilder<T extends NoopRecordBuilder<T>> extends BaseQueryBuilder<T, NoopRecord> {
    public NoopRecordBuilder(EventType3 eventType3) {
        super(eventType3);
    }

    @Override
    public NoopRecord build() {
        return new NoopRecord(this);
    }
}
