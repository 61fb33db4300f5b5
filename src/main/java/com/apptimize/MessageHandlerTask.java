/*
 * Handles one message for a MessageHandler on behalf of its owner, choosing by what code among
 * these steps: scheduling a timeout, taking incoming data, signalling readiness, start and stop
 * notices, or disabling the SDK.
 */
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
        switch (this.msg.what) {
            case 2:
                this.handler.owner.scheduleTimeout(this.msg);
                return;
            case 3:
                this.handler.owner.handleIncoming(this.msg);
                return;
            case 1:
                this.handler.owner.onReady();
                return;
            case 4:
                // The listener is optional; when none is set, start and stop notices are dropped.
                if (this.handler.owner.listener == null) {
                    return;
                }
                this.handler.owner.listener.onStarted();
                return;
            case 5:
                if (this.handler.owner.listener == null) {
                    return;
                }
                this.handler.owner.listener.onStopped();
                return;
            case 6:
                // Marks the owner disabled first, then disables the SDK as a whole.
                this.handler.owner.disabled = true;
                Apptimize.disable();
                return;
            default:
                // Any other code goes to the base Handler handling through a static helper.
                MessageHandler.callSuperHandleMessage(this.handler, this.msg);
        }
    }
}
