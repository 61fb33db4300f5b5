package com.apptimize;

final class VariantTrackTask extends BaseRunnable {
    final Long val$variantId;

    VariantTrackTask(Long variantId) {
        this.val$variantId = variantId;
    }

    @Override
    public void run() {
        Apptimize.core.getExecutor().execute(new VariantActivateTask(this));
    }
}
