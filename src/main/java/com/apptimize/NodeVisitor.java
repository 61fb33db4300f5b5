package com.apptimize;

/**
 * Adapter that funnels each typed visit into one abstract visit(RuleNode). Subclasses implement a
 * single handler for all eight node types. Each typed method casts its argument to RuleNode, calls
 * the handler, and always returns true.
 */
public abstract class NodeVisitor implements Visitor {

    /**
     * Handle the given node; each typed visit delegates here.
     */
    abstract public void visit(RuleNode node);

    @Override
    public boolean visit(Check node) {
        visit((RuleNode) node);
        return true;
    }

    @Override
    public boolean visit(ExperimentGroup node) {
        visit((RuleNode) node);
        return true;
    }

    @Override
    public boolean visit(ExperimentConfig config) {
        visit((RuleNode) config);
        return true;
    }

    @Override
    public boolean visit(ExperimentNode node) {
        visit((RuleNode) node);
        return true;
    }

    @Override
    public boolean visit(Event event) {
        visit((RuleNode) event);
        return true;
    }

    @Override
    public boolean visit(ValueNode node) {
        visit((RuleNode) node);
        return true;
    }

    @Override
    public boolean visit(VariantOption node) {
        visit((RuleNode) node);
        return true;
    }

    @Override
    public boolean visit(VariantRule node) {
        visit((RuleNode) node);
        return true;
    }
}
