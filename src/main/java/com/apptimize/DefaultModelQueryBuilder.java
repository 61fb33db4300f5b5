package com.apptimize;

public class DefaultModelQueryBuilder extends ModelQueryBuilder<DefaultModelQueryBuilder> {
    protected DefaultModelQueryBuilder(EventType3 type) {
        super(type);
    }

    @Override
    public DefaultModelQueryBuilder self() {
        return this;
    }
}
