/*
 * Receives messages on the looper given at construction, logs each at debug level while the owning
 * messenger is ready, and passes it to a MessageHandlerTask run through SafeRunner under the
 * messenger's tag. Static and private helpers let code outside this subclass reach Handler's
 * default handleMessage.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {
    private static final String[] strings = {
            decode(""), decode("")
    };

    final ServiceMessenger owner;

    // Restores a masked string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 27;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    MessageHandler(final ServiceMessenger owner, Looper mainLooper) {
        super(mainLooper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (owner.ready) {
            // The debug text combines the owner's client id with the message's what code between
            // two constant fragments.
            ApptimizeLogger.debugQuiet(ServiceMessenger.TAG, strings[1] + owner.clientId + strings[0] + msg.what);
        }

        SafeRunner.run(ServiceMessenger.TAG, new MessageHandlerTask(this, msg));
    }

    // Gives other classes access to the default Handler.handleMessage.
    static void callSuperHandleMessage(MessageHandler handler, Message message) {
        handler.superHandleMessage(message);
    }

    /**
     * A super call is only allowed from inside the subclass itself, which is why the static helper
     * has to route through this method.
     */
    private void superHandleMessage(Message message) {
        super.handleMessage(message);
    }
}
