/*
 * Pushes each visited ExperimentGroup unchanged, so peek returns the innermost group, or null at
 * the root.
 */
package com.apptimize;

class IdentityValueFilter extends StateStack<ExperimentGroup, ExperimentGroup> {

    public IdentityValueFilter() {
        super(ExperimentGroup.class, null);
    }

    @Override
    protected ExperimentGroup convert(ExperimentGroup eg) {
        return eg;
    }
}
