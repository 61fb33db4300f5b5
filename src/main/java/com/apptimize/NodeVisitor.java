package com.apptimize;

public abstract class NodeVisitor implements Visitor {

    /**
     * Handle the given node; each typed visit delegates here.
     */
    abstract public void visit(Variant node);

    @Override
    public boolean visit(Check node) {
        visit((Variant) node);
        return true;
    }

    @Override
    public boolean visit(ExperimentGroup node) {
        visit((Variant) node);
        return true;
    }

    @Override
    public boolean visit(ExperimentConfig config) {
        visit((Variant) config);
        return true;
    }

    @Override
    public boolean visit(Experiment2 node) {
        visit((Variant) node);
        return true;
    }

    @Override
    public boolean visit(Event event) {
        visit((Variant) event);
        return true;
    }

    @Override
    public boolean visit(Constants2 node) {
        visit((Variant) node);
        return true;
    }

    @Override
    public boolean visit(VariantOption node) {
        visit((Variant) node);
        return true;
    }

    @Override
    public boolean visit(VariantRule node) {
        visit((Variant) node);
        return true;
    }
}
