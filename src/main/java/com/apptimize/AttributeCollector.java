/*
 * Gathers named values during a rule-tree walk. A node is added to the shared values map only when
 * it is a VariantValue, the group filter currently has a group (peek is non-null), the condition
 * filter reports visible, and sources has no entry for that name. Both filters come in through the
 * static setters, which return the filter so a caller can install and use it in one expression.
 * Both must be set before the first visit.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Collects the values of the configuration's named groups whose conditions hold
 * for this device, unless a variant has already set a value of that name.
 */
class AttributeCollector extends NodeVisitor {
    private final Map<String, VariantValue> values;
    private final Map<String, Long> sources;
    private final List<VisualChange> changes;
    private final LifecycleManager lifecycleManager;
    private IdentityValueFilter groupFilter;
    private ConditionStateFilter conditionFilter;

    AttributeCollector(Map<String, VariantValue> values, Map<String, Long> sources, List<VisualChange> changes,
                       LifecycleManager lifecycleManager) {
        this.values = values;
        this.sources = sources;
        this.changes = changes;
        this.lifecycleManager = lifecycleManager;
    }

    @Override
    public void visit(RuleNode node) {
        if (node instanceof VariantValue && groupFilter.peek() != null && conditionFilter.isVisible()) {
            VariantValue value = (VariantValue) node;
            // Names already in sources are never added. Among qualifying values with the same
            // name, a later one replaces an earlier one in values.
            if (!sources.containsKey(value.getName())) {
                values.put(value.getName(), value);
            }
        }
    }

    static IdentityValueFilter setGroup(AttributeCollector collector, IdentityValueFilter filter) {
        collector.groupFilter = filter;
        return filter;
    }

    static ConditionStateFilter setConditionFilter(AttributeCollector collector, ConditionStateFilter filter) {
        collector.conditionFilter = filter;
        return filter;
    }
}
