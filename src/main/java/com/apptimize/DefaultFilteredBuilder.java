package com.apptimize;

class DefaultFilteredBuilder extends FilteredBuilder<DefaultFilteredBuilder> {
    protected DefaultFilteredBuilder(EventType3 type) {
        super(type);
    }

    @Override
    protected DefaultFilteredBuilder self() {
        return this;
    }
}
