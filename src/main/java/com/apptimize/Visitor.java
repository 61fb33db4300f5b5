/*
 * Declares eight boolean visit overloads, one per rule-tree node type; VisitorChain hands each
 * node to two such visitors.
 */
package com.apptimize;

/**
 * Visits each kind of rule-tree node.
 */
public interface Visitor {
    boolean visit(Check node);

    boolean visit(ExperimentGroup node);

    boolean visit(ExperimentConfig config);

    boolean visit(ExperimentNode node);

    boolean visit(Event event);

    boolean visit(ValueNode node);

    boolean visit(VariantOption node);

    boolean visit(VariantRule node);
}
