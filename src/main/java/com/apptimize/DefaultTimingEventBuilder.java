/*
 * Concrete end of the TimingEventBuilder generic chain; self returns this, so chained calls keep
 * this type.
 */
package com.apptimize;

class DefaultTimingEventBuilder extends TimingEventBuilder<DefaultTimingEventBuilder> {
    protected DefaultTimingEventBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultTimingEventBuilder self() {
        return this;
    }
}
