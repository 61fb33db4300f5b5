package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeTestTask extends NamedValueProvider<RuntimeException> {
    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    ApptimizeTestTask(ApptimizeTest apptimizeTest, String str, ApptimizeOptions apptimizeOptions) {
        this.test = apptimizeTest;
        this.testName = str;
        this.options = apptimizeOptions;
    }

    @Override
    public RuntimeException get() {
        AtomicReference atomicReference = new AtomicReference();
        Apptimize.runtime.getDispatcher().runBlocking(new TestResolveTask(this, atomicReference));
        return (RuntimeException) atomicReference.get();
    }
}
