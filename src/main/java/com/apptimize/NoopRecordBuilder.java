/*
 * Base builder whose build wraps the builder itself in a new NoopRecord; subclasses supply the
 * event type.
 */
package com.apptimize;

public abstract class NoopRecordBuilder<T extends NoopRecordBuilder<T>> extends BaseQueryBuilder<T, NoopRecord> {
    public NoopRecordBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    public NoopRecord build() {
        return new NoopRecord(this);
    }
}
