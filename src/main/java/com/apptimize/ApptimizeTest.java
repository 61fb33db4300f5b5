package com.apptimize;

/**
 * A code-block test: the app subclasses it with the baseline and one public
 * no-argument method per variant block, named as the configuration names the block.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();

    /** Runs the block of the variant this device is in, or the baseline; what the block throws is rethrown here. */
    public final void run(String testName) {
        if (testName == null || testName.isEmpty()) {
            ApptimizeLogger.errorForced(Apptimize.TAG, ApptimizeTest.class.getSimpleName());
            baseline();
            return;
        }
        RuntimeException thrown = new ApptimizeTestTask(this, testName, Apptimize.options()).get();
        if (thrown != null) {
            throw thrown;
        }
    }
}
