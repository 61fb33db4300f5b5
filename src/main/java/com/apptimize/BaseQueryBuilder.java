package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseQueryBuilder<T extends BaseQueryBuilder<T, E>, E extends ApptimizeEvent> implements Serializable {

    private static final long serialVersionUID = 0l;

    protected abstract T self();

    private final EventType3 config;
    String key;
    long startTime;
    long endTime;
    private long sampleCount;
    private long maxCount;
    long lastSeen;
    private Map<String, Object> attributes;

    public BaseQueryBuilder(EventType3 config) {
        this.config = config;
    }

    public EventType3 getConfig() {
        return config;
    }

    public T setKey(String key) {
        this.key = key;
        return self();
    }

    public T setStartTime(long startTime) {
        this.startTime = startTime;
        return self();
    }

    public T setEndTime(long endTime) {
        this.endTime = endTime;
        return self();
    }

    public T setSampleCount(long sampleCount) {
        this.sampleCount = sampleCount;
        return self();
    }

    public T setMaxCount(long maxCount) {
        this.maxCount = maxCount;
        return self();
    }

    public T setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
        return self();
    }

    public T setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return self();
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public abstract E build();

    public long getSampleCount() {
        return sampleCount;
    }

    public long getMaxCount() {
        return maxCount;
    }

    public EventCategory getExtra() {
        return null;
    }


}
