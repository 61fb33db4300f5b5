/*
 * Keeps a stack of states derived from visited nodes. push converts a node of the accepted type
 * and stacks the result, pop removes the top for that same type, and both ignore other nodes.
 */
package com.apptimize;

import java.util.Stack;

public abstract class StateStack<V, S> {

    protected abstract S convert(V value);

    private Stack<S> stack;

    private Class<V> valueType;

    public StateStack(Class<V> valueType, S initial) {
        this.stack = new Stack<>();

        this.valueType = valueType;
        // The initial state stays at the bottom, so peek has a value as long as pushes and pops
        // are paired.
        stack.push(initial);
    }

    public void push(RuleNode variant) {
        if (valueType.isInstance(variant)) {
            stack.push(convert(valueType.cast(variant)));
        }
    }

    public S peek() {
        return stack.peek();
    }

    public void pop(RuleNode variant) {
        if (valueType.isInstance(variant)) {
            stack.pop();
        }
    }
}
