package com.apptimize;

import android.os.Message;

class ReprocessMessageTask extends BaseRunnable {
    final Message val$msg;
    final ServiceMessenger this$0;

    ReprocessMessageTask(ServiceMessenger serviceMessenger, Message message) {
        this.this$0 = serviceMessenger;
        this.val$msg = message;
    }

    @Override
    public void run() {
        ServiceMessenger.deliverWithRetry(this.this$0, this.val$msg);
    }
}
