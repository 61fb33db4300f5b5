package com.apptimize;

class DefaultExperimentBuilder extends TitledBuilder<DefaultExperimentBuilder> {
    protected DefaultExperimentBuilder(EventType3 type) {
        super(type);
    }

    @Override
    protected DefaultExperimentBuilder self() {
        return this;
    }
}
