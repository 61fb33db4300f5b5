/*
 * Abstract messaging surface: a Messenger getter plus dispatch, broadcast, event logging and value
 * recording. MessageBroadcaster implements it over real clients, and StubMessenger implements it
 * with no-op methods.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

public abstract class MessengerBridge {
    abstract Messenger getMessenger();

    abstract void dispatchMessage(Message msg);

    abstract void broadcastMessage(Message msg, boolean includeSelf);

    abstract void logEvent(String event, String method, Object... args);

    abstract void recordValue(String event, long value);
}
