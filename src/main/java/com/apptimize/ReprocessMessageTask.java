/*
 * Runnable that hands its held message back to ServiceMessenger.deliverWithRetry with its
 * messenger, so the message goes through delivery again.
 */
package com.apptimize;

import android.os.Message;

class ReprocessMessageTask extends BaseRunnable {
    final Message msg;
    final ServiceMessenger serviceMessenger;

    ReprocessMessageTask(ServiceMessenger serviceMessenger, Message message) {
        this.serviceMessenger = serviceMessenger;
        this.msg = message;
    }

    @Override
    public void run() {
        ServiceMessenger.deliverWithRetry(this.serviceMessenger, this.msg);
    }
}
