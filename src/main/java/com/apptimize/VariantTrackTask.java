/*
 * Holds a variant id and, when run, queues a VariantActivateTask on the core executor to activate
 * that variant.
 */
package com.apptimize;

final class VariantTrackTask extends BaseRunnable {
    final Long variantId;

    VariantTrackTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        Apptimize.core.getExecutor().execute(new VariantActivateTask(this));
    }
}
