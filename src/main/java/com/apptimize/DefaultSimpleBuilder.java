package com.apptimize;

class DefaultSimpleBuilder extends TimedBuilder<DefaultSimpleBuilder> {
    protected DefaultSimpleBuilder(EventType3 type) {
        super(type);
    }

    @Override
    protected DefaultSimpleBuilder self() {
        return this;
    }
}
