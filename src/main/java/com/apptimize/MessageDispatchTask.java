package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends BaseRunnable {
    final Message msg;
    final IncomingHandler this$0;

    MessageDispatchTask(IncomingHandler incomingHandler, Message message) {
        this.this$0 = incomingHandler;
        this.msg = message;
    }

    @Override
    public void run() {
        boolean n = EventSink2.branchFlag;
        switch (this.msg.what) {
            case 2:
                this.this$0.serviceMessenger.dispatchMessage(this.msg);
                if (!n) {
                    return;
                }
            case 1:
                this.this$0.serviceMessenger.handleRegister(this.msg);
                if (!n) {
                    return;
                }
            case 3:
                this.this$0.serviceMessenger.broadcastMessage(this.msg, true);
                if (!n) {
                    return;
                }
            case 4:
                this.this$0.serviceMessenger.handleActivation(this.msg);
                if (!n) {
                    return;
                }
            case 5:
                this.this$0.serviceMessenger.handleDeactivation(this.msg);
                if (!n) {
                    return;
                }
            case 6:
                this.this$0.serviceMessenger.stop();
                if (!n) {
                    return;
                }
            default:
                IncomingHandler.callSuperHandleMessage(this.this$0, this.msg);
        }
    }
}
