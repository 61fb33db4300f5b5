package com.apptimize;

class DefaultFilteredBuilder extends FilteredBuilder<DefaultFilteredBuilder> {
    protected DefaultFilteredBuilder(EventType3 eventType3) {
        super(eventType3);
    }

    @Override
    protected DefaultFilteredBuilder self() {
        return this;
    }
}
