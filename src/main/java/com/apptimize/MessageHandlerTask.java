package com.apptimize;

import android.os.Message;

class MessageHandlerTask extends BaseRunnable {
    final Message msg;
    final MessageHandler handler;

    MessageHandlerTask(MessageHandler messageHandler, Message message) {
        this.handler = messageHandler;
        this.msg = message;
    }

    @Override
    public void run() {
        boolean n = ProcessSync.branchFlag;
        switch (this.msg.what) {
            case 2:
                this.handler.owner.scheduleTimeout(this.msg);
                if (!n) {
                    return;
                }
            case 3:
                this.handler.owner.handleIncoming(this.msg);
                if (!n) {
                    return;
                }
            case 1:
                this.handler.owner.onReady();
                if (!n) {
                    return;
                }
            case 4:
                if (this.handler.owner.listener == null) {
                    return;
                }
                this.handler.owner.listener.onStarted();
                if (!n) {
                    return;
                }
            case 5:
                if (this.handler.owner.listener == null) {
                    return;
                }
                this.handler.owner.listener.onStopped();
                if (!n) {
                    return;
                }
            case 6:
                this.handler.owner.disabled = true;
                Apptimize.disable();
                if (!n) {
                    return;
                }
            default:
                MessageHandler.callSuperHandleMessage(this.handler, this.msg);
        }
    }
}
