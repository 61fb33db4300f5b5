package com.apptimize;

import java.util.Random;

/**
 * Operand: a fresh random number in [0, 100) on each evaluation.
 */
public class RandomRule extends Rule {
    private final Random random = new Random();

    public RandomRule(String spec) {
        super("", spec);
    }

    @Override
    public Object getValue(EvalContext context) {
        return random.nextDouble() * 100;
    }
}
