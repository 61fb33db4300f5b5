/*
 * MessengerBridge whose dispatch, broadcast, log and value calls all do nothing. Only getMessenger
 * does work: it lazily creates one Messenger on a new Handler and returns that same Messenger on
 * later calls.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class StubMessenger extends MessengerBridge {

    private Messenger messenger = null;

    @Override
    public Messenger getMessenger() {
        if (messenger == null) {
            // new Handler() binds to the calling thread's Looper, so the first call must come from
            // a thread that has one.
            messenger = new Messenger(new Handler());
        }
        return messenger;
    }

    @Override
    public void dispatchMessage(Message msg) {
    }

    @Override
    public void broadcastMessage(Message msg, boolean includeSelf) {
    }

    @Override
    public void logEvent(String event, String method, Object... args) {
    }

    @Override
    public void recordValue(String event, long value) {
    }

}
