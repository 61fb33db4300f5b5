/*
 * Chained builder that holds only a name; build() passes the builder to KeyedRecord, and the
 * static getName reads the name back, which is null if never set.
 */
package com.apptimize;

public abstract class KeyedRecordBuilder<T extends KeyedRecordBuilder<T>> extends BaseQueryBuilder<T, KeyedRecord> {
    public KeyedRecordBuilder(ApptimizeEventType type) {
        super(type);
    }

    public T setName(String name) {
        this.name = name;

        return self();
    }

    @Override
    public KeyedRecord build() {
        return new KeyedRecord(this);
    }

    private String name;

    static String getName(KeyedRecordBuilder<?> builder) {
        return builder.name;
    }
}
