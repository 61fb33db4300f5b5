package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Reflection lookups of the SDK's own members.
 */
final class ReflectionHelper {
    private ReflectionHelper() {
    }

    // The method declared in the class whose parameter types are the given ones; the first declared where several are.
    static Method findMethod(Class<?> declaringClass, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Method method : declaringClass.getDeclaredMethods()) {
            if (Arrays.equals(method.getParameterTypes(), parameterTypes)) {
                return method;
            }
        }
        throw new NoSuchMethodException(declaringClass.getName() + Arrays.toString(parameterTypes));
    }

    // The field of that name declared in the class, made accessible.
    static Field findField(Class<?> declaringClass, String name) throws NoSuchFieldException {
        Field field = declaringClass.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
