package com.apptimize;

/**
 * Keeps the sampling configuration of the rule last evaluated; its state goes
 * into the evaluation context of the conditions.
 */
class Sampler {
    private Object state;

    synchronized void update(Object samplingConfig, EvalContext context) {
        if (samplingConfig != null) {
            state = samplingConfig;
        }
    }

    synchronized Object getState() {
        return state;
    }
}
