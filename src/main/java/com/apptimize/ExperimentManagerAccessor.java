/*
 * Exposes a wrapped ExperimentManager's rule map under the name getGroups, handing out whatever
 * getRules returns without copying it here.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public class ExperimentManagerAccessor {
    final ExperimentManager manager;

    public ExperimentManagerAccessor(ExperimentManager manager) {
        this.manager = manager;
    }

    public Map<String, Set<String>> getGroups() {
        return manager.getRules();
    }
}
