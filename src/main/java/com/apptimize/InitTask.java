/*
 * Creates the image loader's cache directory when run, as a task that can be handed to an
 * executor.
 */
package com.apptimize;

class InitTask extends BaseRunnable {
    final ImageLoader owner;

    InitTask(ImageLoader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.createCacheDir();
    }
}
