/*
 * Combines the states of three other filters into one Boolean per visited node, pushed on a stack
 * that starts at TRUE. The three filters are injected through the static setters. All three must
 * be set before push is called, because convert reads each of them.
 */
package com.apptimize;

class BooleanStateFilter extends StateStack<Visitable, Boolean> {

    private ConditionStateFilter conditionFilter;
    private RangeFilter rangeFilter;
    private IdSetFilter idSetFilter;

    public BooleanStateFilter() {
        super(Visitable.class, Boolean.TRUE);
    }

    @Override
    protected Boolean convert(Visitable visitable) {
        // An explicit device match decides events on its own.
        if (idSetFilter.hasIds() && (visitable instanceof Event)) {
            return this.idSetFilter.isMatch();
        }

        boolean state = this.peek().booleanValue();

        // The rules apply in order, so later ones win. A hidden condition state, or a false range
        // state on an ExperimentNode, clears the inherited value. A tracked state or a true id-set
        // state then forces it back to true.
        if (!conditionFilter.isVisible()) {
            state = false;
        }

        if ((visitable instanceof ExperimentNode) && !this.rangeFilter.peek().booleanValue()) {
            state = false;
        }

        if (conditionFilter.isTracked()) {
            state = true;
        }

        if (idSetFilter.peek().booleanValue()) {
            state = true;
        }

        return state;
    }

    /**
     * Each setter stores the filter on the given instance and returns that same filter, so the
     * caller can use the assignment inline.
     */
    static RangeFilter setSettingsFilter(BooleanStateFilter filter, RangeFilter rangeFilter) {
        filter.rangeFilter = rangeFilter;
        return rangeFilter;
    }

    static ConditionStateFilter setConditionFilter(BooleanStateFilter filter, ConditionStateFilter conditionFilter) {
        filter.conditionFilter = conditionFilter;
        return conditionFilter;
    }

    static IdSetFilter setDeviceFilter(BooleanStateFilter filter, IdSetFilter idSetFilter) {
        filter.idSetFilter = idSetFilter;
        return idSetFilter;
    }
}
