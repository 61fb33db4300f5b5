/*
 * Yields the outcome of resolving a test as an exception value: get blocks on the runtime
 * dispatcher while a TestResolveTask, given this task, may record an exception.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeTestTask extends NamedValueProvider<RuntimeException> {
    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    ApptimizeTestTask(ApptimizeTest test, String testName, ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException get() {
        // Starts null, so get returns null whenever the task stored nothing before runBlocking
        // returned.
        AtomicReference<RuntimeException> thrown = new AtomicReference<>();
        Apptimize.runtime.getDispatcher().runBlocking(new TestResolveTask(this, thrown));
        return thrown.get();
    }
}
