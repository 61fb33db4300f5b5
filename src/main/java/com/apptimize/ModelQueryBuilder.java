package com.apptimize;

public abstract class ModelQueryBuilder<T extends ModelQueryBuilder<T>> extends BaseQueryBuilder<T, ConfigRecord> {

    public ModelQueryBuilder(EventType3 config) {
        super(config);
    }

    @Override
    public ConfigRecord build() {
        return new ConfigRecord(this);
    }
}
