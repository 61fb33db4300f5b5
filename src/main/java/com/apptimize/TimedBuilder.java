package com.apptimize;

public abstract class TimedBuilder<T extends TimedBuilder<T>> extends BaseQueryBuilder<T, TimestampRecord> {
    private long serverTime;
    private long firstSequence;
    private long lastSequence;

    public TimedBuilder(ApptimizeEventType eventType3) {
        super(eventType3);
    }

    public T setServerTime(long value) {
        this.serverTime = value;
        return self();
    }

    public T setFirstSequence(long value) {
        this.firstSequence = value;
        return self();
    }

    public T setLastSequence(long value) {
        this.lastSequence = value;
        return self();
    }

    @Override
    public TimestampRecord build() {
        return new TimestampRecord(this);
    }

    static long getStartTime2(TimedBuilder<?> builder) {
        return builder.serverTime;
    }

    static long getEndTime2(TimedBuilder<?> builder) {
        return builder.firstSequence;
    }

    static long getTimeout(TimedBuilder<?> builder) {
        return builder.lastSequence;
    }
}
