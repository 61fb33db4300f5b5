package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MetricsBuilder<T extends MetricsBuilder<T>> extends BaseQueryBuilder<T, MetricsCollection> {
    public MetricsBuilder(ApptimizeEventType type) {
        super(type);
    }

    public T setEventIds(Set<Long> eventIds) {
        this.eventIds = eventIds;

        return self();
    }

    public T setRecords(List<TimestampRange> records) {
        this.records = records;

        return self();
    }

    public T withUserKey(Map<String, Object> userKey) {
        return setAttributes(userKey);
    }

    @Override
    public MetricsCollection build() {
        return new MetricsCollection(this);
    }

    static Set<Long> getEventIds(MetricsBuilder<?> builder) {
        return builder.eventIds;
    }

    static List<TimestampRange> getRecords(MetricsBuilder<?> builder) {
        return builder.records;
    }

    private Set<Long> eventIds;
    private List<TimestampRange> records;
}
