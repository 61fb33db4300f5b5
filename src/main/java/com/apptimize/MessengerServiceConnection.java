/*
 * Connects a ServiceMessenger to a bound service. On connect the binder is wrapped in a Messenger,
 * stored as the owner's remote and followed by an init message; on disconnect the component name
 * is logged as an error and the owner is reset.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class MessengerServiceConnection implements ServiceConnection {
    MessengerServiceConnection(ServiceMessenger owner) {
        this.owner = owner;
    }

    public void onServiceConnected(ComponentName className, IBinder binder) {
        if (binder == null) {
            // A service that hands out no binder gives no connection.
            return;
        }
        // Assigned before sendInit, so the owner holds the messenger by the time init is sent.
        owner.remote = new Messenger(binder);

        owner.sendInit();
    }

    public void onServiceDisconnected(ComponentName className) {
        // Logged with errorForced, with the disconnected component's name appended to the prefix.
        ApptimizeLogger.errorForced(ServiceMessenger.TAG, LOG_PREFIX + className);

        owner.reset();
    }

    /**
     * The messenger that receives the remote on connect and is reset on disconnect.
     */
    final ServiceMessenger owner;

    private static final String LOG_PREFIX;

    static {
        final char[] decodedChars = "".toCharArray();
        for (int i = 0; i < decodedChars.length; i++) {
            // XOR each char with a key picked by its position mod 5
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 39;
                    break;
            }
            decodedChars[i] ^= key;
        }
        // Built once in the static block by the position-keyed XOR loop.
        LOG_PREFIX = new String(decodedChars).intern();
    }
}
