/*
 * Groups the declared dynamic variables by name, each name mapped to a one-element list holding
 * its variable.
 */
package com.apptimize;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's declared dynamic variables, by name.
 */
final class VariableRegistry {
    private VariableRegistry() {
    }

    static Map<String, List<ApptimizeVar>> getAll() {
        // A LinkedHashMap keeps the order in which the declared map's entries were iterated.
        Map<String, List<ApptimizeVar>> all = new LinkedHashMap<String, List<ApptimizeVar>>();
        for (Map.Entry<String, ApptimizeVar> entry : ApptimizeVar.declared.entrySet()) {
            all.put(entry.getKey(), Collections.singletonList(entry.getValue()));
        }
        return all;
    }
}
