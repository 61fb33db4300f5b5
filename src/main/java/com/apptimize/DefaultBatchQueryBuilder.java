package com.apptimize;

class DefaultBatchQueryBuilder extends BatchQueryBuilder<DefaultBatchQueryBuilder> {
    protected DefaultBatchQueryBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultBatchQueryBuilder self() {
        return this;
    }
}
