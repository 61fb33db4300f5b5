package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The method-hook engine: a registry of hooked methods and their callbacks. Rewritten app code calls
 * bbb.bbb (or ReflectionInvoker.invoke) in place of a hooked call; the call runs, then the method's callback
 * is told of it. The engine is bootstrapped only where a hooked build installs it.
 */
final class ApptimizeCore {
    static volatile boolean bootstrapped;
    private static final ReentrantLock hookLock = new ReentrantLock();

    private static final Map<Method, HookCallback> hooks = new ConcurrentHashMap<Method, HookCallback>();

    private ApptimizeCore() {
    }

    static void addHook(Method method, HookCallback callback) {
        hooks.put(method, callback);
    }

    static void addHookIfAbsent(Method method, HookCallback callback) {
        ((ConcurrentHashMap<Method, HookCallback>) hooks).putIfAbsent(method, callback);
    }

    // The callback of the method, or of the method it overrides.
    private static HookCallback findHook(Method method) {
        for (Class<?> type = method.getDeclaringClass(); type != null; type = type.getSuperclass()) {
            try {
                HookCallback callback = hooks.get(type.getDeclaredMethod(method.getName(), method.getParameterTypes()));
                if (callback != null) {
                    return callback;
                }
            } catch (NoSuchMethodException e) {
                // not declared at this level
            }
        }
        return null;
    }

    static Object dispatchInvocation(Object target, Method method, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8) {
        Object[] all = {a1, a2, a3, a4, a5, a6, a7, a8};
        Object[] args = new Object[method.getParameterTypes().length];
        System.arraycopy(all, 0, args, 0, args.length);
        Object result;
        try {
            method.setAccessible(true);
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw ApptimizeCore.<RuntimeException>rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(method.toString(), e);
        }
        HookCallback callback = findHook(method);
        if (callback != null) {
            hookLock.lock();
            try {
                callback.invoke(method, target, args);
            } catch (RuntimeException e) {
                ApptimizeLogger.error(ApptimizeCore.class.getSimpleName(), method.getName(), e);
            } finally {
                hookLock.unlock();
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // True when the engine is installed and this thread now holds the hooks; release them with releaseHooks().
    static boolean isBootstrapped() {
        return bootstrapped && hookLock.tryLock();
    }

    static void releaseHooks() {
        hookLock.unlock();
    }

    // True while this thread holds the hooks.
    static boolean hasPendingCalls() {
        return hookLock.isHeldByCurrentThread();
    }
}
