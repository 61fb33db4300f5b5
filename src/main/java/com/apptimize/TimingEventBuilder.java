/*
 * Fluent builder for TimingEvent whose self-typed setters return the subclass for chaining; build
 * hands the builder to the TimingEvent constructor, which reads the values through the static
 * accessors.
 */
package com.apptimize;

public abstract class TimingEventBuilder<T extends TimingEventBuilder<T>> extends BaseQueryBuilder<T, TimingEvent> {
    public TimingEventBuilder(ApptimizeEventType type) {
        super(type);
    }

    public T setDelay(long delay) {
        this.delay = delay;

        return self();
    }

    public T setInterval(long interval) {
        this.interval = interval;

        return self();
    }

    @Override
    public TimingEvent build() {
        return new TimingEvent(this);
    }

    /**
     * Both default to 0 when the setters are not called.
     */
    private long delay;
    private long interval;

    /**
     * Static package-level accessors expose the private fields without public getters on the
     * builder.
     */
    static long getDelay(TimingEventBuilder<?> builder) {
        return builder.delay;
    }

    static long getInterval(TimingEventBuilder<?> builder) {
        return builder.interval;
    }
}
