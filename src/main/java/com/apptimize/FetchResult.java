package com.apptimize;

/**
 * What EventProcessor builds for one event: the state snapshot and the result.
 */
class FetchResult {
    final EventProcessor processor;
    final StateSnapshot ruleSet;
    final ExperimentData cachedResult;

    FetchResult(EventProcessor processor, StateSnapshot ruleSet, ExperimentData cachedResult) {
        this.processor = processor;
        this.ruleSet = ruleSet;
        this.cachedResult = cachedResult;
    }
}
