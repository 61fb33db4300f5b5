/*
 * Fluent builder base for IntValueEvent: setIndex stores an index and returns the subclass through
 * self(), and build passes this builder to the event's constructor.
 */
package com.apptimize;

public abstract class IntValueEventBuilder<T extends IntValueEventBuilder<T>> extends BaseQueryBuilder<T, IntValueEvent> {
    int index;

    public IntValueEventBuilder(ApptimizeEventType type) {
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
