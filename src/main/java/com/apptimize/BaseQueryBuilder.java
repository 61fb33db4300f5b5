/*
 * Abstract fluent builder for the fields every ApptimizeEvent shares: session, sequence, timing
 * values and attributes. Each setter returns self(), so chained calls keep the concrete subclass
 * type T until build() makes the event E.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseQueryBuilder<T extends BaseQueryBuilder<T, E>, E extends ApptimizeEvent> implements Serializable {

    private static final long serialVersionUID = 0l;

    /**
     * Subclasses return this, typed as T, so that chained setters return the subclass.
     */
    protected abstract T self();

    private final ApptimizeEventType type;
    String sessionId;
    long sequenceNumber;
    long monotonicTime;
    private long clientTime;
    private long referenceTime;
    long senderStartTime;
    /**
     * Stored by reference as passed; getAttributes returns the same map.
     */
    private Map<String, Object> attributes;

    public BaseQueryBuilder(ApptimizeEventType type) {
        this.type = type;
    }

    public ApptimizeEventType getType() {
        return type;
    }

    public T setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return self();
    }

    public T setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        return self();
    }

    public T setMonotonicTime(long monotonicTime) {
        this.monotonicTime = monotonicTime;
        return self();
    }

    public T setClientTime(long clientTime) {
        this.clientTime = clientTime;
        return self();
    }

    public T setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
        return self();
    }

    public T setSenderStartTime(long senderStartTime) {
        this.senderStartTime = senderStartTime;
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
        return clientTime;
    }

    public long getReferenceTime() {
        return referenceTime;
    }

    /**
     * Default returns null; subclasses may override it to supply a category.
     */
    public EventCategory getCategory() {
        return null;
    }


}
