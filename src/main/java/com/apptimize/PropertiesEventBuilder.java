/*
 * Builds property events fluently: each setter stores its value and returns self() so calls chain,
 * and build passes the whole builder to the PropertiesEvent constructor.
 */
package com.apptimize;

import java.util.Map;

/**
 * T is the concrete subclass, so the chained setters return that type.
 */
public abstract class PropertiesEventBuilder<T extends PropertiesEventBuilder<T>> extends BaseQueryBuilder<T, PropertiesEvent> {
    public PropertiesEventBuilder(ApptimizeEventType type) {
        super(type);
    }

    public T setName(String name) {
        this.name = name;

        return self();
    }

    public T setProperties(Map<String, Object> properties) {
        // The map is stored by reference, not copied.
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
