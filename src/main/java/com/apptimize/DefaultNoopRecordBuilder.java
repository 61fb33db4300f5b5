/*
 * Public, concrete end of the NoopRecordBuilder generic chain; self returns this for chained
 * calls.
 */
package com.apptimize;

public class DefaultNoopRecordBuilder extends NoopRecordBuilder<DefaultNoopRecordBuilder> {
    protected DefaultNoopRecordBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    public DefaultNoopRecordBuilder self() {
        return this;
    }
}
