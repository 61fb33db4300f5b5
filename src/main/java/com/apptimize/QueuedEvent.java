/*
 * Holds one event that EventProcessor queues, with every field final and set once by the full
 * constructor. The short constructor makes an empty event with type f, rule id 0, and null or
 * false for the rest. The creation time comes from System.nanoTime, so only differences between
 * two events' times mean anything, not wall-clock time.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

/**
 * An event waiting in EventProcessor's queue, with what it carries for the
 * result that follows it.
 */
class QueuedEvent {
    final QueuedEventType type;
    /**
     * Boxed, so a caller may pass null; the short constructor passes 0.
     */
    final Integer ruleId;
    final Check sessionRule;
    final boolean sessionDirty;
    final String userId;
    final String eventSubtype;
    final boolean logging;
    final StateSnapshot previousSnapshot;
    final Set<Long> activeQueues;
    final boolean cached;
    final EvalContext evalContext;
    final String label;
    final Map<Integer, Integer> experiments;
    /**
     * Taken when the object is built, not when it is queued or read.
     */
    final long timestamp = System.nanoTime();
    final EventProcessor processor;

    // The empty event that merging starts from.
    QueuedEvent(EventProcessor processor) {
        this(processor, QueuedEventType.f, 0, null, false, null, null, false, null, null, false, null, null, null);
    }

    /**
     * The arguments are positional, thirteen after the processor, and several share a type, so
     * swapping two booleans or two Strings compiles silently.
     */
    QueuedEvent(EventProcessor processor, QueuedEventType type, Integer ruleId, Check sessionRule, boolean sessionDirty,
                String userId, String eventSubtype, boolean logging, StateSnapshot previousSnapshot,
                Set<Long> activeQueues, boolean cached, EvalContext evalContext, String label,
                Map<Integer, Integer> experiments) {
        this.processor = processor;
        this.type = type;
        this.ruleId = ruleId;
        this.sessionRule = sessionRule;
        this.sessionDirty = sessionDirty;
        this.userId = userId;
        this.eventSubtype = eventSubtype;
        this.logging = logging;
        this.previousSnapshot = previousSnapshot;
        this.activeQueues = activeQueues;
        this.cached = cached;
        this.evalContext = evalContext;
        this.label = label;
        this.experiments = experiments;
    }
}
