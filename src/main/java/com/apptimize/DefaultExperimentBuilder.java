package com.apptimize;

class DefaultExperimentBuilder extends TitledBuilder<DefaultExperimentBuilder> {
    protected DefaultExperimentBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultExperimentBuilder self() {
        return this;
    }
}
