/*
 * Static bridge that passes a target, a Method and exactly eight arguments to
 * ApptimizeCore.dispatchInvocation, then returns its result.
 */
package com.apptimize;

import java.lang.reflect.Method;

public class ReflectionInvoker {
    public static Object invoke(Object impl, Method m, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8) {
        return ApptimizeCore.dispatchInvocation(impl, m, a1, a2, a3, a4, a5, a6, a7, a8);
    }
}
