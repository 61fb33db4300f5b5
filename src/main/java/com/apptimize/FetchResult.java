package com.apptimize;

/**
 * What EventProcessor builds for one event: the state snapshot and the result.
 */
class FetchResult {
    final EventProcessor this$0;
    final StateSnapshot ruleSet;
    final ExperimentData cachedResult;

    FetchResult(EventProcessor processor, StateSnapshot ruleSet, ExperimentData cachedResult) {
        this.this$0 = processor;
        this.ruleSet = ruleSet;
        this.cachedResult = cachedResult;
    }
}
