package com.apptimize;

/**
 * Operand: a template whose {placeholders} are filled from the device attributes.
 */
public class ExpressionRule extends Rule {
    public ExpressionRule(String template) {
        super("", template);
    }

    @Override
    public Object getValue(EvalContext context) {
        return Condition.substitutePlaceholders(spec, context.getAttributes());
    }
}
