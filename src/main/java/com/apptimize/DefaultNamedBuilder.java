package com.apptimize;

class DefaultNamedBuilder extends NamedBuilder2<DefaultNamedBuilder> {
    protected DefaultNamedBuilder(EventType3 type) {
        super(type);
    }

    @Override
    protected DefaultNamedBuilder self() {
        return this;
    }
}
