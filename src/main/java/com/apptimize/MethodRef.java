package com.apptimize;

import java.lang.reflect.Method;

/**
 * A public one-argument method named by its class, name and argument type; looked up when it is needed.
 */
public class MethodRef<V> {
    private final Class<V> type;
    private final String name;
    private final Class<?> argType;

    MethodRef(Class<V> type, String name, Class<?> argType) {
        this.type = type;
        this.name = name;
        this.argType = argType;
    }

    public Class<V> getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Class<?> getArgType() {
        return argType;
    }

    public Method getMethod() throws NoSuchMethodException {
        return type.getMethod(name, argType);
    }
}
