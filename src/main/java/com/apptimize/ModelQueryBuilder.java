package com.apptimize;

public abstract class ModelQueryBuilder<T extends ModelQueryBuilder<T>> extends BaseQueryBuilder<T, ConfigRecord> {

    public ModelQueryBuilder(ApptimizeEventType config) {
        super(config);
    }

    @Override
    public ConfigRecord build() {
        return new ConfigRecord(this);
    }
}
