package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends BaseRunnable {
    final Message msg;
    final IncomingHandler handler;

    MessageDispatchTask(IncomingHandler incomingHandler, Message message) {
        this.handler = incomingHandler;
        this.msg = message;
    }

    @Override
    public void run() {
        boolean n = EventSink2.branchFlag;
        switch (this.msg.what) {
            case 2:
                this.handler.serviceMessenger.dispatchMessage(this.msg);
                if (!n) {
                    return;
                }
            case 1:
                this.handler.serviceMessenger.handleRegister(this.msg);
                if (!n) {
                    return;
                }
            case 3:
                this.handler.serviceMessenger.broadcastMessage(this.msg, true);
                if (!n) {
                    return;
                }
            case 4:
                this.handler.serviceMessenger.handleActivation(this.msg);
                if (!n) {
                    return;
                }
            case 5:
                this.handler.serviceMessenger.handleDeactivation(this.msg);
                if (!n) {
                    return;
                }
            case 6:
                this.handler.serviceMessenger.stop();
                if (!n) {
                    return;
                }
            default:
                IncomingHandler.callSuperHandleMessage(this.handler, this.msg);
        }
    }
}
