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
        boolean visibleFilt = allMatch(visitable.getAllConditions(), evaluationContext);
        boolean enabledStateFilt = isEnabled();

        if (tracked) {
            enabledStateFilt = false;
        }

        if ((!tracked) && (!visibleFilt)) {
            enabledStateFilt = true;
        }

        EnabledState enableFilt = enabledStateFilt ? EnabledState.ENABLED : EnabledState.DISABLED;
        TrackedState trackedFiltModified = tracked ? TrackedState.TRACKED
                : TrackedState.UNTRACKED;
        EvaluationState eval = new EvaluationState(enableFilt, trackedFiltModified,
                visibleFilt ? VisibleState.VISIBLE
                : VisibleState.HIDDEN);

        if (debug) {
            Config.debugCount = (Config.debugCount + 1);
        }

        return eval;
    }

    // True if any condition evaluates to true.
    private static boolean hasMatch(List<Condition> conditions, EvalContext provider) {
        boolean debug = StateStack.debug;

        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(provider);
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
    private static boolean allMatch(List<Condition> conditions, EvalContext provider) {

        boolean debug = StateStack.debug;

        if (conditions == null) {
            return true;
        }

        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(provider);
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
