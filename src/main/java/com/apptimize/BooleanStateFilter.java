package com.apptimize;

class BooleanStateFilter extends StateStack<Visitable, Boolean> {

    private ConditionStateFilter rateFilter;
    private RangeFilter settingsFilter;
    private IdSetFilter deviceFilter;

    public BooleanStateFilter() {
        super(Visitable.class, Boolean.TRUE);
    }

    @Override
    protected Boolean convert(Visitable visitable) {
        // An explicit device match decides events on its own.
        if (deviceFilter.hasIds() && (visitable instanceof Event)) {
            return this.deviceFilter.isMatch();
        }

        boolean state = this.peek().booleanValue();

        if (!rateFilter.isVisible()) {
            state = false;
        }

        if ((visitable instanceof Experiment2) && !this.settingsFilter.peek().booleanValue()) {
            state = false;
        }

        if (rateFilter.isTracked()) {
            state = true;
        }

        if (deviceFilter.peek().booleanValue()) {
            state = true;
        }

        return state;
    }

    static RangeFilter setSettingsFilter(BooleanStateFilter filter, RangeFilter settingsFilter) {
        filter.settingsFilter = settingsFilter;
        return settingsFilter;
    }

    static ConditionStateFilter setRateFilter(BooleanStateFilter filter, ConditionStateFilter rateFilter) {
        filter.rateFilter = rateFilter;
        return rateFilter;
    }

    static IdSetFilter setDeviceFilter(BooleanStateFilter filter, IdSetFilter deviceFilter) {
        filter.deviceFilter = deviceFilter;
        return deviceFilter;
    }
}
