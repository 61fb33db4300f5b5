package com.apptimize;

/**
 * What EventProcessor builds for one event: the state snapshot and the result.
 */
class FetchResult {
    final EventProcessor processor;
    final StateSnapshot snapshot;
    final ExperimentData cachedResult;

    FetchResult(EventProcessor processor, StateSnapshot snapshot, ExperimentData cachedResult) {
        this.processor = processor;
        this.snapshot = snapshot;
        this.cachedResult = cachedResult;
    }
}
