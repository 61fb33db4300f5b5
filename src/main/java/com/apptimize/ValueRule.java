package com.apptimize;

/**
 * Operand: the device attribute of the given name.
 */
public class ValueRule extends Rule {
    public ValueRule(String name) {
        super("", name);
    }

    @Override
    public Object getValue(EvalContext context) {
        return context.getLookup().get(spec);
    }
}
