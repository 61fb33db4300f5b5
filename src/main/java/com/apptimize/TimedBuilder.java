package com.apptimize;

public abstract class TimedBuilder<T extends TimedBuilder<T>> extends BaseQueryBuilder<T, TimestampRecord> {
    private long startTime2;
    private long endTime2;
    private long timeout;

    public TimedBuilder(EventType3 eventType3) {
        super(eventType3);
    }

    public T setStartTime2(long j) {
        this.startTime2 = j;
        return self();
    }

    public T setEndTime2(long j) {
        this.endTime2 = j;
        return self();
    }

    public T setTimeout(long j) {
        this.timeout = j;
        return self();
    }

    @Override
    public TimestampRecord build() {
        return new TimestampRecord(this);
    }

    static long getStartTime2(TimedBuilder<?> builder) {
        return builder.startTime2;
    }

    static long getEndTime2(TimedBuilder<?> builder) {
        return builder.endTime2;
    }

    static long getTimeout(TimedBuilder<?> builder) {
        return builder.timeout;
    }
}
