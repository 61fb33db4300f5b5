package com.apptimize;

import java.util.Map;

public abstract class PropertiesBuilder<T extends PropertiesBuilder<T>> extends BaseQueryBuilder<T, PropertiesEvent> {
    public PropertiesBuilder(ApptimizeEventType type) {
        super(type);
    }

    public T setName(String name) {
        this.name = name;

        return self();
    }

    public T setProperties(Map<String, Object> properties) {
        this.properties = properties;

        return self();
    }

    @Override
    public PropertiesEvent build() {
        return new PropertiesEvent(this);
    }

    String name;
    Map<String, Object> properties;
}
