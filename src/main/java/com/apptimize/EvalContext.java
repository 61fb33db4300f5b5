package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * What targeting conditions are evaluated against: the configuration, the device's attributes,
 * the values downloaded from URL lists, and the parameter appended to URL-list requests.
 */
public class EvalContext {
    private final Check config;
    private final Map<String, Object> attributes;
    private final Map<String, Object> overrides;
    private final Map<String, Set<String>> urlValues;
    private final Set<Long> enrollment;
    private final Object sdkState;
    private final int urlParameter;
    private long time = System.currentTimeMillis();

    public EvalContext(Check config, Map<String, Object> attributes, Map<String, Object> overrides,
                       Map<String, Set<String>> urlValues, Set<Long> enrollment, Object sdkState, int urlParameter) {
        this.config = config;
        this.attributes = attributes != null ? attributes : Collections.<String, Object>emptyMap();
        this.overrides = overrides != null ? overrides : Collections.<String, Object>emptyMap();
        this.urlValues = urlValues != null ? urlValues : Collections.<String, Set<String>>emptyMap();
        this.enrollment = enrollment;
        this.sdkState = sdkState;
        this.urlParameter = urlParameter;
    }

    public Check getConfig() {
        return config;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Map<String, Set<String>> getUrlValues() {
        return urlValues;
    }

    public int getUrlParameter() {
        return urlParameter;
    }

    // A copy for the given configuration version, which goes out as the URL-list request parameter.
    public EvalContext withVersion(int version) {
        return new EvalContext(config, attributes, overrides, urlValues, enrollment, sdkState, version).withTime(time);
    }

    // A copy that carries the sampler's state.
    public EvalContext withSamplerState(Object samplerState) {
        return new EvalContext(config, attributes, overrides, urlValues, enrollment, samplerState, urlParameter).withTime(time);
    }

    // A copy evaluated at the given time.
    public EvalContext withTime(long time) {
        EvalContext copy = new EvalContext(config, attributes, overrides, urlValues, enrollment, sdkState, urlParameter);
        copy.time = time;
        return copy;
    }

    public long getTime() {
        return time;
    }

    // The device attributes with the overrides on top.
    public Lookup getLookup() {
        final Map<String, Object> merged = new HashMap<String, Object>(attributes);
        merged.putAll(overrides);
        return new Lookup() {
            @Override
            public Object get(String key) {
                return merged.get(key);
            }

            @Override
            public boolean contains(String key) {
                return merged.containsKey(key);
            }
        };
    }
}
