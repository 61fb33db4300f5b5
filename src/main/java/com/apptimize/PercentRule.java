package com.apptimize;

/**
 * Operand: the device attribute of the given name, a fraction, as a percentage.
 */
public class PercentRule extends Rule {
    public PercentRule(String name, LifecycleManager lifecycleManager) {
        super("", name);
    }

    @Override
    public Object getValue(EvalContext evalContext) {
        Object value = evalContext.getLookup().get(spec);
        return value instanceof Number ? ((Number) value).doubleValue() * 100 : null;
    }
}
