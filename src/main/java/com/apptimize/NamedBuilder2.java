package com.apptimize;

public abstract class NamedBuilder2<T extends NamedBuilder2<T>> extends BaseQueryBuilder<T, KeyedRecord> {
    public NamedBuilder2(EventType3 type) {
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

    static String getName(NamedBuilder2<?> builder) {
        return builder.name;
    }
}
