/*
 * Callback interface extending ViewCallback, reporting hooked methods, lifecycle transitions,
 * chaining to a next callback, and errors.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface ReflectionCallbacks extends ViewCallback {

    public void onMethod(HookFactory<?,?,?> factory, Method method);

    public void onBegin();

    public void onEnd();

    public void onCancel();

    public void onNext(ViewCallback next, Integer flags);

    public void onError();

    public void onPause();

    public void onResume();
}
