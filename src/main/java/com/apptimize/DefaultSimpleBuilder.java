package com.apptimize;

class DefaultSimpleBuilder extends TimedBuilder<DefaultSimpleBuilder> {
    protected DefaultSimpleBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultSimpleBuilder self() {
        return this;
    }
}
