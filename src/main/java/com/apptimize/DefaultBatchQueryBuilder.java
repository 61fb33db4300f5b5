package com.apptimize;

class DefaultBatchQueryBuilder extends BatchQueryBuilder<DefaultBatchQueryBuilder> {
    protected DefaultBatchQueryBuilder(EventType3 type) {
        super(type);
    }

    @Override
    protected DefaultBatchQueryBuilder self() {
        return this;
    }
}
