package com.apptimize;

/**
 * Marker of RemoteEventHandler's package constructor; it carries nothing.
 */
final class RemoteEventAccess {
    private RemoteEventAccess() {
    }
}
