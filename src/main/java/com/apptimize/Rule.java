package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The operand of a condition: where the value compared with the condition's value comes from.
 */
public abstract class Rule {
    static final String TAG = Rule.class.getSimpleName();
    // The key this operand is written under; the SDK's keys are hidden strings and stay blank.
    private final String jsonKey;
    protected final String spec;

    protected Rule(String jsonKey, String spec) {
        this.jsonKey = jsonKey;
        this.spec = spec;
    }

    @SneakyThrows
    public void writeTo(JSONObject json) {
        json.put(jsonKey, spec);
    }

    public boolean compareAsVersion(EvalContext context) {
        return false;
    }

    public abstract Object getValue(EvalContext context);

    public void reportMissingValue() {
        ApptimizeLogger.debug(TAG, getClass().getSimpleName() + ": " + spec);
    }
}
