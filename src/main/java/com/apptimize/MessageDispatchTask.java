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
        boolean n = ProcessSync.branchFlag;
        switch (this.msg.what) {
            case 2:
                this.handler.broadcaster.dispatchMessage(this.msg);
                if (!n) {
                    return;
                }
            case 1:
                this.handler.broadcaster.handleRegister(this.msg);
                if (!n) {
                    return;
                }
            case 3:
                this.handler.broadcaster.broadcastMessage(this.msg, true);
                if (!n) {
                    return;
                }
            case 4:
                this.handler.broadcaster.handleActivation(this.msg);
                if (!n) {
                    return;
                }
            case 5:
                this.handler.broadcaster.handleDeactivation(this.msg);
                if (!n) {
                    return;
                }
            case 6:
                this.handler.broadcaster.stop();
                if (!n) {
                    return;
                }
            default:
                IncomingHandler.callSuperHandleMessage(this.handler, this.msg);
        }
    }
}
