package com.apptimize;

public abstract class TitledBuilder<T extends TitledBuilder<T>> extends BaseQueryBuilder<T, TitledRecord> {
    String title;

    public TitledBuilder(ApptimizeEventType type) {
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
