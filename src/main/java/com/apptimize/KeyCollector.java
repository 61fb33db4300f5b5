/*
 * Walks the rule tree and gathers, into one set, the URL-list keys of the conditions of every node
 * that applies to this device.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the URL-list keys of the conditions of the nodes that apply to this
 * device (their conditions hold, or the node is forced).
 */
class KeyCollector extends NodeVisitor {
    private IdSetFilter idFilter;
    private ConditionStateFilter conditionFilter;
    private final Set<String> keys = new HashSet<>();

    @Override
    public void visit(RuleNode node) {
        // Both filters must be set through the static setters before any visit. A node counts if
        // the condition filter finds it visible or the id filter matches it.
        if (node instanceof Visitable && (conditionFilter.isVisible() || idFilter.isMatch())) {
            addKeys(((Visitable) node).getAnyConditions());
            addKeys(((Visitable) node).getAllConditions());
        }
    }

    private void addKeys(List<Condition> conditions) {
        if (conditions == null) {
            return;
        }
        for (Condition condition : conditions) {
            // Keys are resolved against the condition filter's context, and the set drops keys met
            // more than once.
            keys.addAll(condition.getKeys(conditionFilter.getContext()));
        }
    }

    static IdSetFilter setWorkSet(KeyCollector collector, IdSetFilter filter) {
        collector.idFilter = filter;
        return filter;
    }

    static ConditionStateFilter setConditionFilter(KeyCollector collector, ConditionStateFilter filter) {
        collector.conditionFilter = filter;
        return filter;
    }

    /**
     * Returns the collector's own set, not a copy.
     */
    static Set<String> getKeys(KeyCollector collector) {
        return collector.keys;
    }
}
