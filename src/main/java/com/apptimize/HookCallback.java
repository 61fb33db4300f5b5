package com.apptimize;

import java.lang.reflect.Method;

/**
 * Told of each call of the method it is registered for with ApptimizeCore, after the call has run.
 */
public abstract class HookCallback {
    public abstract void invoke(Method method, Object receiver, Object[] args);
}
