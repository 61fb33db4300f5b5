package com.apptimize;

/** The SDK core's bus (LifecycleManager.getBus()): it knows the session times and creates delayed tasks. */
interface EventDispatcher {
    void attach(HandlerRegistry clock);

    DelayedTask createTask(BaseRunnable task);
}
