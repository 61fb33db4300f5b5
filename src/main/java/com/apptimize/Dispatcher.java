package com.apptimize;

/**
 * Hands results to their observers on the SDK's background executor, in the
 * order they are posted; what a task throws is logged under the tag.
 */
final class Dispatcher {
    private Dispatcher() {
    }

    static void post(final String tag, final Runnable task) {
        SharedExecutors.scheduler.execute(new Runnable() {
            @Override
            public void run() {
                SafeRunner.run(tag, task);
            }
        });
    }
}
