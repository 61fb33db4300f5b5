package com.apptimize;

import java.util.Map;

public abstract class NamedBuilder<T extends NamedBuilder<T>> extends BaseQueryBuilder<T, KeyedMapRecord> {
    private EventCategory mode;
    private Map<String, Object> attributes2;
    private String name;

    public NamedBuilder(ApptimizeEventType eventType3) {
        super(eventType3);
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setCategory(EventCategory category) {
        this.mode = category;
        return self();
    }

    public T setPayload(Map<String, Object> payload) {
        this.attributes2 = payload;
        return self();
    }

    @Override
    public KeyedMapRecord build() {
        return new KeyedMapRecord(this);
    }

    @Override
    public EventCategory getCategory() {
        return this.mode;
    }

    static String getName(NamedBuilder<?> builder) {
        return builder.name;
    }

    static EventCategory getMode(NamedBuilder<?> builder) {
        return builder.mode;
    }

    static Map<String, Object> getAttributes2(NamedBuilder<?> builder) {
        return builder.attributes2;
    }
}
