package com.apptimize;

public abstract class IndexedBuilder<T extends IndexedBuilder<T>> extends BaseQueryBuilder<T, IntValueEvent> {
    int index;

    public IndexedBuilder(ApptimizeEventType type) {
        super(type);
    }

    public T setIndex(int i) {
        this.index = i;
        return self();
    }

    @Override
    public IntValueEvent build() {
        return new IntValueEvent(this);
    }
}
