package com.apptimize;

/**
 * Adds each variant this device is in to the batch for the store.
 */
class BatchCollector extends NodeVisitor {
    private final EventBatch batch;
    private BooleanStateFilter state;

    BatchCollector(EventBatch batch) {
        this.batch = batch;
    }

    @Override
    public void visit(RuleNode node) {
        if (node instanceof Event && state.peek()) {
            batch.add((Event) node);
        }
    }

    static BooleanStateFilter setState(BatchCollector collector, BooleanStateFilter filter) {
        collector.state = filter;
        return filter;
    }
}
