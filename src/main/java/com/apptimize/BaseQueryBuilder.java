package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseQueryBuilder<T extends BaseQueryBuilder<T, E>, E extends ApptimizeEvent> implements Serializable {

    private static final long serialVersionUID = 0l;

    protected abstract T self();

    private final ApptimizeEventType config;
    String key;
    long startTime;
    long endTime;
    private long sampleCount;
    private long maxCount;
    long lastSeen;
    private Map<String, Object> attributes;

    public BaseQueryBuilder(ApptimizeEventType config) {
        this.config = config;
    }

    public ApptimizeEventType getType() {
        return config;
    }

    public T setSessionId(String sessionId) {
        this.key = sessionId;
        return self();
    }

    public T setSequenceNumber(long sequenceNumber) {
        this.startTime = sequenceNumber;
        return self();
    }

    public T setMonotonicTime(long monotonicTime) {
        this.endTime = monotonicTime;
        return self();
    }

    public T setClientTime(long clientTime) {
        this.sampleCount = clientTime;
        return self();
    }

    public T setReferenceTime(long referenceTime) {
        this.maxCount = referenceTime;
        return self();
    }

    public T setSenderStartTime(long senderStartTime) {
        this.lastSeen = senderStartTime;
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

    public long getClientTime() {
        return sampleCount;
    }

    public long getReferenceTime() {
        return maxCount;
    }

    public EventCategory getCategory() {
        return null;
    }


}
