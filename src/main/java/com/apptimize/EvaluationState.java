package com.apptimize;

/**
 * Whether a rule-tree node is enabled, tracked and visible for the device.
 */
public class EvaluationState {
    public final boolean enabled;
    public final boolean tracked;
    public final boolean visible;

    public EvaluationState(EnabledState enabled, TrackedState tracked, VisibleState visible) {
        this.enabled = enabled == EnabledState.ENABLED;
        this.tracked = tracked == TrackedState.TRACKED;
        this.visible = visible == VisibleState.VISIBLE;
    }

    // The state above the root: enabled, untracked and visible.
    public static EvaluationState empty() {
        return new EvaluationState(EnabledState.ENABLED, TrackedState.UNTRACKED, VisibleState.VISIBLE);
    }
}
