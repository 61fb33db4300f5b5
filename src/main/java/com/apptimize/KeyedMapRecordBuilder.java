/*
 * Collects a record's name, category and payload through chained setters, each returning self() so
 * subclasses keep their own type; build() then hands the builder itself to KeyedMapRecord.
 */
package com.apptimize;

import java.util.Map;

public abstract class KeyedMapRecordBuilder<T extends KeyedMapRecordBuilder<T>> extends BaseQueryBuilder<T, KeyedMapRecord> {
    private EventCategory category;
    private Map<String, Object> payload;
    private String name;

    public KeyedMapRecordBuilder(ApptimizeEventType type) {
        super(type);
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setCategory(EventCategory category) {
        this.category = category;
        return self();
    }

    /**
     * The caller's map is stored by reference; it is not copied here.
     */
    public T setPayload(Map<String, Object> payload) {
        this.payload = payload;
        return self();
    }

    @Override
    public KeyedMapRecord build() {
        return new KeyedMapRecord(this);
    }

    @Override
    public EventCategory getCategory() {
        return this.category;
    }

    /**
     * These static readers give package code access to the private fields; each returns null for a
     * value never set.
     */
    static String getName(KeyedMapRecordBuilder<?> builder) {
        return builder.name;
    }

    static EventCategory getCategory(KeyedMapRecordBuilder<?> builder) {
        return builder.category;
    }

    static Map<String, Object> getPayload(KeyedMapRecordBuilder<?> builder) {
        return builder.payload;
    }
}
