/*
 * Concrete end of the MetricsSubmissionBuilder generic chain; self returns this, so chained
 * setters keep this concrete type.
 */
package com.apptimize;

class DefaultMetricsSubmissionBuilder extends MetricsSubmissionBuilder<DefaultMetricsSubmissionBuilder> {
    protected DefaultMetricsSubmissionBuilder(ApptimizeEventType type) {
        super(type);
    }

    @Override
    protected DefaultMetricsSubmissionBuilder self() {
        return this;
    }
}
