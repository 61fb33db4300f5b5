package com.apptimize;

final class VariantTrackTask extends Flags {
    final Long val$variantId;

    VariantTrackTask(Long variantId) {
        this.val$variantId = variantId;
    }

    @Override
    public void run() {
        Apptimize.p.getExecutor().submit(new VariantActivateTask(this));
    }
}
