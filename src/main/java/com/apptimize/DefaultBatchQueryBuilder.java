package com.apptimize;

class DefaultBatchQueryBuilder extends BatchQueryBuilder<DefaultBatchQueryBuilder> {
    protected DefaultBatchQueryBuilder(EventType3 eventType3) {
        super(eventType3);
    }

    @Override
    protected DefaultBatchQueryBuilder self() {
        return this;
    }
}
