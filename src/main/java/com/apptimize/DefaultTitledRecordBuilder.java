/*
 * Concrete end of the TitledRecordBuilder generic chain; self returns this, so chained calls keep
 * this type.
 */
package com.apptimize;

class DefaultTitledRecordBuilder extends TitledRecordBuilder<DefaultTitledRecordBuilder> {
    protected DefaultTitledRecordBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultTitledRecordBuilder self() {
        return this;
    }
}
