/*
 * For every Visitable node, asks each of its any- and all-conditions which URL-list keys it needs
 * under the shared EvalContext. All keys are gathered into one set, so duplicates collapse.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the URL-list keys the conditions of the visited nodes need.
 */
class Collector extends NodeVisitor {
    private final EvalContext context;
    private final Set<String> keys = new HashSet<>();

    Collector(EvalContext context) {
        this.context = context;
    }

    @Override
    public void visit(RuleNode node) {
        if (node instanceof Visitable) {
            addKeys(((Visitable) node).getAnyConditions());
            addKeys(((Visitable) node).getAllConditions());
        }
    }

    /**
     * A null list adds nothing, but a null condition inside a list would fail.
     */
    private void addKeys(List<Condition> conditions) {
        if (conditions == null) {
            return;
        }
        for (Condition condition : conditions) {
            keys.addAll(condition.getKeys(context));
        }
    }

    /**
     * Returns the live set, so reading it before the walk ends gives a partial result.
     */
    static Set<String> getKeys(Collector collector) {
        return collector.keys;
    }
}
