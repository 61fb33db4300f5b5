/*
 * Declares two boolean status queries, isRunning and isReady, for implementers.
 */
package com.apptimize;

public interface StateCheck
{

    public boolean isRunning();
    public boolean isReady();

}
