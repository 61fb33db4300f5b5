package com.apptimize;

/**
 * Walks the whole rule tree with a Collector.
 */
class CollectingVisitor extends CompositeRuleVisitor {
    CollectingVisitor(Collector collector) {
        super(collector);
    }
}
