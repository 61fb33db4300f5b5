package com.apptimize;

/**
 * Base of the SDK's tasks: a Runnable handed to executors, handlers and views.
 */
public abstract class BaseRunnable implements Runnable {
    @Override
    public abstract void run();
}
