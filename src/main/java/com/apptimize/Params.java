/*
 * Holds a read-only copy of the given name-to-variable map; get returns null for a name that is
 * not present.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Named values, built by ParamsBuilder.
 */
public class Params {
    private final Map<String, ApptimizeVar<?>> params;

    Params(Map<String, ApptimizeVar<?>> params) {
        this.params = Collections.unmodifiableMap(new HashMap<>(params));
    }

    public ApptimizeVar<?> get(String name) {
        return params.get(name);
    }
}
