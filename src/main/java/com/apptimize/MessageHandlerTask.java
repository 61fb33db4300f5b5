package com.apptimize;

import android.os.Message;

class MessageHandlerTask extends BaseRunnable {
    final Message val$msg;
    final MessageHandler this$0;

    MessageHandlerTask(MessageHandler messageHandler, Message message) {
        this.this$0 = messageHandler;
        this.val$msg = message;
    }

    @Override
    public void run() {
        boolean n = EventSink2.branchFlag;
        switch (this.val$msg.what) {
            case 2:
                this.this$0.owner.scheduleTimeout(this.val$msg);
                if (!n) {
                    return;
                }
            case 3:
                this.this$0.owner.handleIncoming(this.val$msg);
                if (!n) {
                    return;
                }
            case 1:
                this.this$0.owner.onReady();
                if (!n) {
                    return;
                }
            case 4:
                if (this.this$0.owner.listener == null) {
                    return;
                }
                this.this$0.owner.listener.onStarted();
                if (!n) {
                    return;
                }
            case 5:
                if (this.this$0.owner.listener == null) {
                    return;
                }
                this.this$0.owner.listener.onStopped();
                if (!n) {
                    return;
                }
            case 6:
                this.this$0.owner.disabled = true;
                Apptimize.disable();
                if (!n) {
                    return;
                }
            default:
                MessageHandler.callSuperHandleMessage(this.this$0, this.val$msg);
        }
    }
}
