/*
 * Concrete end of the TimestampedDataEventBuilder generic chain; self returns this, so that
 * chained calls keep this concrete builder type.
 */
package com.apptimize;

class DefaultTimestampedDataEventBuilder extends TimestampedDataEventBuilder<DefaultTimestampedDataEventBuilder> {
    protected DefaultTimestampedDataEventBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultTimestampedDataEventBuilder self() {
        return this;
    }
}
