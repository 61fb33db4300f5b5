/*
 * Runnable that delivers a held message later by passing it, with its messenger, to
 * ServiceMessenger.deliverWithRetry; it adds no logic of its own.
 */
package com.apptimize;

import android.os.Message;

class DeferredMessageTask extends BaseRunnable {
    final Message msg;
    final ServiceMessenger serviceMessenger;

    DeferredMessageTask(ServiceMessenger serviceMessenger, Message message) {
        this.serviceMessenger = serviceMessenger;
        this.msg = message;
    }

    @Override
    public void run() {
        ServiceMessenger.deliverWithRetry(this.serviceMessenger, this.msg);
    }
}
