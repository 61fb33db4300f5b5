package com.apptimize;

class DefaultEventBuilder extends EventBuilder<DefaultEventBuilder> {
    protected DefaultEventBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultEventBuilder self() {
        return this;
    }
}
