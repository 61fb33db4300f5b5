package com.apptimize;

public abstract class IntervalBuilder<T extends IntervalBuilder<T>> extends BaseQueryBuilder<T, TimingEvent> {
    public IntervalBuilder(ApptimizeEventType type) {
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

    private long delay;
    private long interval;

    static long getDelay(IntervalBuilder<?> builder) {
        return builder.delay;
    }

    static long getInterval(IntervalBuilder<?> builder) {
        return builder.interval;
    }
}
