package com.apptimize;

class DefaultEventBuilder extends EventBuilder<DefaultEventBuilder> {
    protected DefaultEventBuilder(EventType3 type) {
        super(type);
    }

    @Override
    protected DefaultEventBuilder self() {
        return this;
    }
}
