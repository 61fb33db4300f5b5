/*
 * Chained builder for a metrics submission that holds a limit, a set of ids and a list of
 * timestamp ranges; static getters let package code read them, and build() hands the builder to
 * MetricsSubmission.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class MetricsSubmissionBuilder<T extends MetricsSubmissionBuilder<T>> extends BaseQueryBuilder<T, MetricsSubmission> {
    public MetricsSubmissionBuilder(ApptimizeEventType type) {
        super(type);
    }

    public T setLimit(int limit) {
        this.limit = limit;

        return self();
    }

    public T setIds(Set<Long> ids) {
        this.ids = ids;

        return self();
    }

    public T setEntries(List<TimestampRange> entries) {
        this.entries = entries;

        return self();
    }

    @Override
    public MetricsSubmission build() {
        return new MetricsSubmission(this);
    }

    /**
     * Because limit is an int field, a limit never set reads as 0, while unset ids and entries
     * read as null.
     */
    private int limit;
    private Set<Long> ids;
    private List<TimestampRange> entries;

    static int getLimit(MetricsSubmissionBuilder<?> builder) {
        return builder.limit;
    }

    static Set<Long> getIds(MetricsSubmissionBuilder<?> builder) {
        return builder.ids;
    }

    static List<TimestampRange> getEntries(MetricsSubmissionBuilder<?> builder) {
        return builder.entries;
    }
}
