package com.apptimize;

class DefaultFilteredBuilder extends FilteredBuilder<DefaultFilteredBuilder> {
    protected DefaultFilteredBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultFilteredBuilder self() {
        return this;
    }
}
