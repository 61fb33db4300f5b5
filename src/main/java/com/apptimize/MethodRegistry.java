package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects reflective methods under string identifiers for one ExperimentApi target, then bind
 * wraps them in an EventTracker and registers that tracker with a ProcessSync under the target
 * name.
 */
public class MethodRegistry {
    private ExperimentApi target;
    private String targetName;

    private Map<String, Method> methods;

    public MethodRegistry(ExperimentApi target) {
        this.target = target;
        // Defaults to the target's runtime class name; setTargetName can replace it before bind.
        this.targetName = target.getClass().getName();
        this.methods = new HashMap<>();
    }

    public MethodRegistry setTargetName(String targetName) {
        this.targetName = targetName;
        return this;
    }

    public MethodRegistry register(String identifier, Method method) {
        method.setAccessible(true);
        // A repeated identifier replaces the method registered earlier.
        methods.put(identifier, method);
        return this;
    }

    public EventTracker bind(ProcessSync processSync) {
        // The tracker gets the live map, so register calls made after bind may still reach it.
        EventTracker result = new EventTracker(target, processSync, targetName, methods);
        processSync.add(targetName, result);

        return result;
    }
}
