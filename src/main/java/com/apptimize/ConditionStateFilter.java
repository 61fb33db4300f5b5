package com.apptimize;

import java.util.List;

public class ConditionStateFilter extends StateStack<Visitable, EvaluationState> {
    private final EvalContext evaluationContext;

    public ConditionStateFilter(EvalContext evalContext) {
        super(Visitable.class, EvaluationState.empty());
        this.evaluationContext = evalContext;
    }

    @Override
    protected EvaluationState convert(Visitable visitable) {
        boolean debug = StateStack.debug;

        boolean tracked = hasMatch(visitable.getAnyConditions(), evaluationContext);
        boolean visible = allMatch(visitable.getAllConditions(), evaluationContext);
        boolean enabled = isEnabled();

        if (tracked) {
            enabled = false;
        }

        if ((!tracked) && (!visible)) {
            enabled = true;
        }

        EnabledState enabledState = enabled ? EnabledState.ENABLED : EnabledState.DISABLED;
        TrackedState trackedState = tracked ? TrackedState.TRACKED
                : TrackedState.UNTRACKED;
        EvaluationState eval = new EvaluationState(enabledState, trackedState,
                visible ? VisibleState.VISIBLE
                : VisibleState.HIDDEN);

        if (debug) {
            Config.debugCount = (Config.debugCount + 1);
        }

        return eval;
    }

    // True if any condition evaluates to true.
    private static boolean hasMatch(List<Condition> conditions, EvalContext context) {
        boolean debug = StateStack.debug;

        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(context);
            if (result != null && result.booleanValue()) {
                return true;
            }

            if (debug) {
                break;
            }
        }

        return false;
    }

    // True if there are no conditions or all of them evaluate to true.
    private static boolean allMatch(List<Condition> conditions, EvalContext context) {

        boolean debug = StateStack.debug;

        if (conditions == null) {
            return true;
        }

        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(context);
            if (result == null || !result.booleanValue()) {
                return false;
            }

            if (debug) {
                break;
            }
        }

        return true;
    }

    public EvalContext getContext() {
        return evaluationContext;
    }

    public boolean isEnabled() {
        return peek().enabled;
    }

    public boolean isVisible() {
        return peek().visible;
    }

    public boolean isTracked() {
        return peek().tracked;
    }
}
