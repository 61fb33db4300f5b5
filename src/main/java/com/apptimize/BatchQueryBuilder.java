package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class BatchQueryBuilder<T extends BatchQueryBuilder<T>> extends BaseQueryBuilder<T, MetricsSubmission> {
    public BatchQueryBuilder(ApptimizeEventType type) {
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

    private int limit;
    private Set<Long> ids;
    private List<TimestampRange> entries;

    static int getLimit(BatchQueryBuilder<?> builder) {
        return builder.limit;
    }

    static Set<Long> getIds(BatchQueryBuilder<?> builder) {
        return builder.ids;
    }

    static List<TimestampRange> getEntries(BatchQueryBuilder<?> builder) {
        return builder.entries;
    }
}
