/*
 * Chained builder for a metrics collection that holds a set of event ids and a list of timestamp
 * ranges, both stored by reference; build() hands the builder to MetricsCollection.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MetricsCollectionBuilder<T extends MetricsCollectionBuilder<T>> extends BaseQueryBuilder<T, MetricsCollection> {
    public MetricsCollectionBuilder(ApptimizeEventType type) {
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

    /**
     * This is only another name for the base class's setAttributes: the user key is stored as the
     * builder's attributes.
     */
    public T withUserKey(Map<String, Object> userKey) {
        return setAttributes(userKey);
    }

    @Override
    public MetricsCollection build() {
        return new MetricsCollection(this);
    }

    static Set<Long> getEventIds(MetricsCollectionBuilder<?> builder) {
        return builder.eventIds;
    }

    static List<TimestampRange> getRecords(MetricsCollectionBuilder<?> builder) {
        return builder.records;
    }

    private Set<Long> eventIds;
    private List<TimestampRange> records;
}
