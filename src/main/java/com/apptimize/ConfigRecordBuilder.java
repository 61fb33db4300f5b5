/*
 * Self-typed builder base: subclasses return themselves as T for chaining, and build() hands this
 * builder to ConfigRecord.
 */
package com.apptimize;

public abstract class ConfigRecordBuilder<T extends ConfigRecordBuilder<T>> extends BaseQueryBuilder<T, ConfigRecord> {

    public ConfigRecordBuilder(ApptimizeEventType config) {
        super(config);
    }

    @Override
    public ConfigRecord build() {
        return new ConfigRecord(this);
    }
}
