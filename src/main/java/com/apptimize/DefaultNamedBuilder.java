package com.apptimize;

class DefaultNamedBuilder extends NamedBuilder<DefaultNamedBuilder> {
    protected DefaultNamedBuilder(EventType3 eventType3) {
        super(eventType3);
    }

    @Override
    protected DefaultNamedBuilder self() {
        return this;
    }
}
