package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The hook ids that rewritten call sites pass to bbb.bbb: an id names one method. The rewriting build registers
 * each hooked method with idOf and writes the id into the call site.
 */
public final class HookIdResolver {
    private static final List<Method> methods = new ArrayList<Method>();

    private HookIdResolver() {
    }

    public static synchronized long idOf(Method method) {
        int id = methods.indexOf(method);
        if (id < 0) {
            methods.add(method);
            id = methods.size() - 1;
        }
        return id;
    }

    static synchronized Method resolve(long hookId) {
        if (hookId < 0 || hookId >= methods.size()) {
            throw new IllegalArgumentException("" + hookId);
        }
        return methods.get((int) hookId);
    }
}
