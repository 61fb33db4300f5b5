package com.apptimize;

// The callback of a reload that another process asked for: nobody waits on its answer.
class SingleImageLoadCallback implements LoadCallback {
    final ImageCache owner;

    SingleImageLoadCallback(ImageCache owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }
}
