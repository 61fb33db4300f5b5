/*
 * Concrete end of the KeyedMapRecordBuilder generic chain; self returns this, so chained calls
 * keep this type.
 */
package com.apptimize;

class DefaultKeyedMapRecordBuilder extends KeyedMapRecordBuilder<DefaultKeyedMapRecordBuilder> {
    protected DefaultKeyedMapRecordBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultKeyedMapRecordBuilder self() {
        return this;
    }
}
