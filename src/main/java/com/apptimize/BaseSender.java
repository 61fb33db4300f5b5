package com.apptimize;

/**
 * The sending side of the sync between the app's processes: what a process hands to the process that holds the state.
 */
abstract class BaseSender {
    abstract int getClientId();

    abstract void connect();

    abstract void sendEvent(String clazz, String method, long timestamp, Object[] params);

    abstract void sendSnapshot(String clazz, String method, long timestamp, Object[] params);

    abstract void setListener(SyncListener listener);

    abstract void sendUnbind();

    abstract void sendPause();

    abstract void sendClose();

    abstract void flushPending();
}
