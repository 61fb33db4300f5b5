/*
 * Concrete end of the MetricsCollectionBuilder generic chain; self returns this, so chained
 * setters keep this concrete type.
 */
package com.apptimize;

class DefaultMetricsCollectionBuilder extends MetricsCollectionBuilder<DefaultMetricsCollectionBuilder> {
    protected DefaultMetricsCollectionBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultMetricsCollectionBuilder self() {
        return this;
    }
}
