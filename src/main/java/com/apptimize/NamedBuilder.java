package com.apptimize;

import java.util.Map;

public abstract class NamedBuilder<T extends NamedBuilder<T>> extends BaseQueryBuilder<T, KeyedMapRecord> {
    private EventCategory mode;
    private Map<String, Object> attributes2;
    private String name;

    public NamedBuilder(EventType3 eventType3) {
        super(eventType3);
    }

    public T setName(String str) {
        this.name = str;
        return self();
    }

    public T setMode(EventCategory recordMode) {
        this.mode = recordMode;
        return self();
    }

    public T setAttributes2(Map<String, Object> map) {
        this.attributes2 = map;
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
