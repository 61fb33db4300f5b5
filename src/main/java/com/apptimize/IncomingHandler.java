package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the messages the app's other processes send to the process holding the state.
 */
class IncomingHandler extends Handler {
    final MessageBroadcaster broadcaster;

    IncomingHandler(MessageBroadcaster broadcaster, Looper looper) {
        super(looper);
        this.broadcaster = broadcaster;
    }

    @Override
    public void handleMessage(Message msg) {
        SafeRunner.run(MessageBroadcaster.TAG, new MessageDispatchTask(this, msg));
    }

    // Gives other classes access to the default Handler.handleMessage.
    static void callSuperHandleMessage(IncomingHandler handler, Message message) {
        handler.superHandleMessage(message);
    }

    private void superHandleMessage(Message message) {
        super.handleMessage(message);
    }
}
