/*
 * Concrete end of the PropertiesEventBuilder generic chain; self returns this, so chained calls
 * keep this type.
 */
package com.apptimize;

class DefaultPropertiesEventBuilder extends PropertiesEventBuilder<DefaultPropertiesEventBuilder> {
    protected DefaultPropertiesEventBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultPropertiesEventBuilder self() {
        return this;
    }
}
