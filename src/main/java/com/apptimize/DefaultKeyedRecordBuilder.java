/*
 * Concrete end of the KeyedRecordBuilder generic chain; self returns this, so chained calls keep
 * this type.
 */
package com.apptimize;

class DefaultKeyedRecordBuilder extends KeyedRecordBuilder<DefaultKeyedRecordBuilder> {
    protected DefaultKeyedRecordBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultKeyedRecordBuilder self() {
        return this;
    }
}
