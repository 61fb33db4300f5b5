package com.apptimize;

import java.lang.reflect.Proxy;

/**
 * Turns the calls of a listener interface into one callback: the proxy it makes answers the interface's callbacks.
 */
abstract class CallbackBridge {
    static final String TAG = CallbackBridge.class.getSimpleName();

    abstract void onCallback();

    // A proxy of the listener interface whose calls come here.
    Object createProxy(Class<?> listenerInterface) {
        return Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class<?>[]{listenerInterface},
                new ApptimizeProxyHandler(this));
    }
}
