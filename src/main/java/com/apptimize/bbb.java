/*
 * Static bridge that resolves a numeric hook id through HookIdResolver and forwards the target and
 * eight arguments to ApptimizeCore.dispatchInvocation, returning its result.
 */
package com.apptimize;

public class bbb {

    public static Object bbb(Object target, long hookId, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4,
                                Object arg5, Object arg6, Object arg7) {
        return ApptimizeCore.dispatchInvocation(target, HookIdResolver.resolve(hookId), arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }
}
