package com.apptimize;

class DefaultPropertiesBuilder extends PropertiesBuilder<DefaultPropertiesBuilder> {
    protected DefaultPropertiesBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultPropertiesBuilder self() {
        return this;
    }
}
