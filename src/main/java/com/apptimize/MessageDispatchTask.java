/*
 * Routes one incoming message, by its what code, to a call on the handler's broadcaster: dispatch,
 * register, broadcast, activation, deactivation or stop. Any other code goes to the base handler.
 */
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
        // Codes 1 to 6 each map to exactly one broadcaster call and return at once; the broadcast
        // for code 3 passes true as its second argument.
        switch (this.msg.what) {
            case 2:
                this.handler.broadcaster.dispatchMessage(this.msg);
                return;
            case 1:
                this.handler.broadcaster.handleRegister(this.msg);
                return;
            case 3:
                this.handler.broadcaster.broadcastMessage(this.msg, true);
                return;
            case 4:
                this.handler.broadcaster.handleActivation(this.msg);
                return;
            case 5:
                this.handler.broadcaster.handleDeactivation(this.msg);
                return;
            case 6:
                this.handler.broadcaster.stop();
                return;
            default:
                // Unknown codes go to the superclass handling through a static helper, because
                // this runnable cannot call super on another object.
                IncomingHandler.callSuperHandleMessage(this.handler, this.msg);
        }
    }
}
