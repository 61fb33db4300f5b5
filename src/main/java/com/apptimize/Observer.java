package com.apptimize;

import java.util.Map;

/**
 * Receives EventProcessor's results; changedResult is null when the result did not change.
 */
interface Observer {
    void onResult(int ruleId, StateSnapshot snapshot, ExperimentData changedResult, Map<Integer, Integer> experiments);
}
