package com.apptimize;

public class DefaultModelQueryBuilder extends ModelQueryBuilder<DefaultModelQueryBuilder> {
    protected DefaultModelQueryBuilder(EventType3 eventType3) {
        super(eventType3);
    }

    @Override
    public DefaultModelQueryBuilder self() {
        return this;
    }
}
