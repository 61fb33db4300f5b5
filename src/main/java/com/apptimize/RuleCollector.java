/*
 * Walks a rule tree as a visitor and, for each node reached while the top of the state filter is
 * true, records into collections supplied by the caller: the ids of events with their state
 * records, named variant values with the id of the enclosing variant, and the visual changes of
 * variant options. The state and variant filters are installed through the static setters before
 * visiting, and visit reads only their tops.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects what the variants this device is in give it: their ids, their state
 * records (kept from the previous state where there is one), the values they set
 * with the variant that set each, and the changes they apply.
 */
class RuleCollector extends NodeVisitor {
    /**
     * Read only here; an event found in this map keeps its old record instead of getting a new
     * one, so its state carries over.
     */
    private final Map<Long, StateRecord> previousRecords;
    private final Map<Long, StateRecord> records;
    private final Set<Long> activeIds;
    private final Map<String, VariantValue> values;
    /**
     * Maps each value name to the id of the variant on top of variantStack when that value was
     * visited, written in step with values.
     */
    private final Map<String, Long> sources;
    private final List<VisualChange> changes;
    private final LifecycleManager lifecycleManager;
    /**
     * Both filters stay null until the static setters run, and visit dereferences them, so the
     * setters must be called before the first visit.
     */
    private IdentityConverter variantStack;
    private BooleanStateFilter state;

    RuleCollector(Map<Long, StateRecord> previousRecords, Map<Long, StateRecord> records, Set<Long> activeIds,
                  Map<String, VariantValue> values, Map<String, Long> sources, List<VisualChange> changes,
                  LifecycleManager lifecycleManager) {
        this.previousRecords = previousRecords;
        this.records = records;
        this.activeIds = activeIds;
        this.values = values;
        this.sources = sources;
        this.changes = changes;
        this.lifecycleManager = lifecycleManager;
    }

    @Override
    public void visit(RuleNode node) {
        // A false top skips the node whatever its type, so nothing under an excluded branch is
        // collected.
        if (!state.peek()) {
            return;
        }
        if (node instanceof Event) {
            Event event = (Event) node;
            activeIds.add(event.getId());
            StateRecord record = previousRecords.get(event.getId());
            records.put(event.getId(), record != null ? record : new StateRecord(event.getId(), event.getExperimentName()));
        } else if (node instanceof VariantValue && variantStack.peek() != null) {
            VariantValue value = (VariantValue) node;
            // A name seen twice is overwritten, so the last value visited wins and sources follows
            // it to that value's variant.
            values.put(value.getName(), value);
            sources.put(value.getName(), variantStack.peek().getId());
        } else if (node instanceof VariantOption && variantStack.peek() != null) {
            for (ElementData element : ((VariantOption) node).getElements()) {
                if (element instanceof VisualChange) {
                    changes.add((VisualChange) element);
                }
            }
        }
    }

    static IdentityConverter setVariant(RuleCollector collector, IdentityConverter filter) {
        collector.variantStack = filter;
        return filter;
    }

    static BooleanStateFilter setState(RuleCollector collector, BooleanStateFilter filter) {
        collector.state = filter;
        return filter;
    }
}
