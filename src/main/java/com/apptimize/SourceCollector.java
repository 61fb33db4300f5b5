package com.apptimize;

/**
 * Logs, for each node of the walk, the states the filters give it.
 */
class SourceCollector extends NodeVisitor {
    private ConditionStateFilter conditionFilter;
    private IdSetFilter deviceFilter;
    private BooleanStateFilter state;

    SourceCollector(Object unused) {
    }

    @Override
    public void visit(RuleNode node) {
        ApptimizeLogger.verbose(EventProcessor.TAG, node.getClass().getSimpleName() + ' ' + conditionFilter.isVisible() + ' '
                + conditionFilter.isTracked() + ' ' + deviceFilter.isMatch() + ' ' + state.peek());
    }

    static ConditionStateFilter setConditionFilter(SourceCollector collector, ConditionStateFilter filter) {
        collector.conditionFilter = filter;
        return filter;
    }

    static IdSetFilter setWorkSet(SourceCollector collector, IdSetFilter filter) {
        collector.deviceFilter = filter;
        return filter;
    }

    static BooleanStateFilter setState(SourceCollector collector, BooleanStateFilter filter) {
        collector.state = filter;
        return filter;
    }
}
