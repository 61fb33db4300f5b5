/*
 * Fluent builder for a title, null until setTitle is called, that build passes into a new
 * TitledRecord.
 */
package com.apptimize;

public abstract class TitledRecordBuilder<T extends TitledRecordBuilder<T>> extends BaseQueryBuilder<T, TitledRecord> {
    String title;

    public TitledRecordBuilder(ApptimizeEventType type) {
        super(type);
    }

    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    @Override
    public TitledRecord build() {
        return new TitledRecord(this);
    }
}
