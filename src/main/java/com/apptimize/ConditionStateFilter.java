/*
 * Evaluates a node's conditions against one fixed EvalContext and pushes the resulting
 * EvaluationState onto a stack that starts with EvaluationState.empty(). isEnabled, isVisible and
 * isTracked read the top of that stack, so they reflect the innermost node pushed so far.
 */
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
        boolean tracked = hasMatch(visitable.getAnyConditions(), evaluationContext);
        boolean visible = allMatch(visitable.getAllConditions(), evaluationContext);
        // The enabled flag starts from the parent's state, because it is read before this node's
        // state is pushed.
        boolean enabled = isEnabled();

        // Worked cases: when tracked, enabled becomes false. When untracked and hidden, enabled
        // becomes true. When untracked and visible, the parent's enabled flag is kept.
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

        return eval;
    }

    // True if any condition evaluates to true.
    private static boolean hasMatch(List<Condition> conditions, EvalContext context) {
        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(context);
            // A null result counts as no match, and an empty list yields false.
            if (result != null && result.booleanValue()) {
                return true;
            }
        }

        return false;
    }

    // True if there are no conditions or all of them evaluate to true.
    private static boolean allMatch(List<Condition> conditions, EvalContext context) {

        // A null list counts as every condition matching, so a node without all-conditions is
        // visible.
        if (conditions == null) {
            return true;
        }

        for (Condition condition : conditions) {
            Boolean result = condition.evaluate(context);
            // A single null or false result fails the whole check.
            if (result == null || !result.booleanValue()) {
                return false;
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
