package com.apptimize;

class DefaultPropertiesBuilder extends PropertiesBuilder<DefaultPropertiesBuilder> {
    protected DefaultPropertiesBuilder(EventType3 type) {
        super(type);
    }

    @Override
    protected DefaultPropertiesBuilder self() {
        return this;
    }
}
