package com.apptimize;

public class DefaultModelQueryBuilder extends ModelQueryBuilder<DefaultModelQueryBuilder> {
    protected DefaultModelQueryBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    public DefaultModelQueryBuilder self() {
        return this;
    }
}
