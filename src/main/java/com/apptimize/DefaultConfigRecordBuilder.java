/*
 * Concrete end of the ConfigRecordBuilder generic chain; self returns this, so chained calls keep
 * this type.
 */
package com.apptimize;

public class DefaultConfigRecordBuilder extends ConfigRecordBuilder<DefaultConfigRecordBuilder> {
    protected DefaultConfigRecordBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    public DefaultConfigRecordBuilder self() {
        return this;
    }
}
