package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the URL-list keys of the conditions of the nodes that apply to this
 * device (their conditions hold, or the node is forced).
 */
class KeyCollector extends NodeVisitor {
    private IdSetFilter workSet;
    private ConditionStateFilter clock;
    private final Set<String> keys = new HashSet<>();

    @Override
    public void visit(Variant node) {
        if (node instanceof Visitable && (clock.isVisible() || workSet.isMatch())) {
            addKeys(((Visitable) node).getAnyConditions());
            addKeys(((Visitable) node).getAllConditions());
        }
    }

    private void addKeys(List<Condition> conditions) {
        if (conditions == null) {
            return;
        }
        for (Condition condition : conditions) {
            keys.addAll(condition.getKeys(clock.getContext()));
        }
    }

    static IdSetFilter setWorkSet(KeyCollector collector, IdSetFilter filter) {
        collector.workSet = filter;
        return filter;
    }

    static ConditionStateFilter setClock(KeyCollector collector, ConditionStateFilter filter) {
        collector.clock = filter;
        return filter;
    }

    static Set<String> getKeys(KeyCollector collector) {
        return collector.keys;
    }
}
