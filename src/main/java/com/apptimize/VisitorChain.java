package com.apptimize;

/**
 * Shows each node to two visitors, the first one first.
 */
class VisitorChain extends NodeVisitor {
    private final Visitor first;
    private final Visitor second;

    VisitorChain(Visitor first, Visitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void visit(RuleNode node) {
        node.accept(first);
        node.accept(second);
    }
}
