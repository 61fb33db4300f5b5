/*
 * Concrete end of the TimestampRecordBuilder generic chain; self returns this, so chained calls
 * keep this type.
 */
package com.apptimize;

class DefaultTimestampRecordBuilder extends TimestampRecordBuilder<DefaultTimestampRecordBuilder> {
    protected DefaultTimestampRecordBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultTimestampRecordBuilder self() {
        return this;
    }
}
