package com.apptimize;

public abstract class NoopRecordBuilder<T extends NoopRecordBuilder<T>> extends BaseQueryBuilder<T, NoopRecord> {
    public NoopRecordBuilder(ApptimizeEventType eventType3) {
        super(eventType3);
    }

    @Override
    public NoopRecord build() {
        return new NoopRecord(this);
    }
}
