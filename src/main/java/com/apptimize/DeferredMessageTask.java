package com.apptimize;

import android.os.Message;

class DeferredMessageTask extends Flags {
    final Message val$msg;
    final ServiceMessenger this$0;

    DeferredMessageTask(ServiceMessenger serviceMessenger, Message message) {
        this.this$0 = serviceMessenger;
        this.val$msg = message;
    }

    @Override
    public void run() {
        ServiceMessenger.access$1100(this.this$0, this.val$msg);
    }
}
