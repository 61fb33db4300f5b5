/*
 * Fluent builder for TimestampedDataEvent whose setters return self(), typed as the concrete
 * subclass, so calls can be chained; build hands the builder itself to the event constructor.
 */
package com.apptimize;

public abstract class TimestampedDataEventBuilder<T extends TimestampedDataEventBuilder<T>> extends BaseQueryBuilder<T, TimestampedDataEvent> {
    public TimestampedDataEventBuilder(ApptimizeEventType type) {
        super(type);
    }

    public T setTimestamp(long timestamp) {
        this.timestamp = timestamp;

        return self();
    }

    public T setEvent(TimestampRange event) {
        this.event = event;

        return self();
    }

    @Override
    public TimestampedDataEvent build() {
        return new TimestampedDataEvent(this);
    }

    /**
     * Package-visible so TimestampedDataEvent can read them; they stay 0 and null if the setters
     * are not called.
     */
    long timestamp;
    TimestampRange event;
}
