/*
 * Callback with one no-argument execute method that runs an action on demand and returns nothing.
 */
package com.apptimize;

public interface ActionCallback {
    public void execute();
}
