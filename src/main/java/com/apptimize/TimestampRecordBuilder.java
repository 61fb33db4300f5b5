/*
 * Collects a server time plus first and last sequence numbers through chained setters, then build
 * hands the builder to a new TimestampRecord; the static getters expose the private fields to
 * same-package code.
 */
package com.apptimize;

public abstract class TimestampRecordBuilder<T extends TimestampRecordBuilder<T>> extends BaseQueryBuilder<T, TimestampRecord> {
    /**
     * All three fields stay 0 when their setter is never called.
     */
    private long serverTime;
    private long firstSequence;
    private long lastSequence;

    public TimestampRecordBuilder(ApptimizeEventType type) {
        super(type);
    }

    /**
     * Returns self() so setters chain, e.g. setServerTime(5).setLastSequence(9).
     */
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

    static long getServerTime(TimestampRecordBuilder<?> builder) {
        return builder.serverTime;
    }

    static long getFirstSequence(TimestampRecordBuilder<?> builder) {
        return builder.firstSequence;
    }

    static long getLastSequence(TimestampRecordBuilder<?> builder) {
        return builder.lastSequence;
    }
}
