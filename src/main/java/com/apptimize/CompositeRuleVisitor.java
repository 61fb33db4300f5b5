package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Depth-first walk that pushes each node onto every registered StateStack, hands it to the wrapped
 * visitor, recurses into its children, then pops it. While a node is visited, each stack holds its
 * ancestors.
 */
public class CompositeRuleVisitor extends NodeVisitor {

    private final List<StateStack<?, ?>> rules = new ArrayList<>();
    private final Visitor visitor;

    public CompositeRuleVisitor(Visitor visitor) {
        this.visitor = visitor;
    }

    public CompositeRuleVisitor addRule(StateStack<?, ?> rule) {
        rules.add(rule);
        return this;
    }

    @Override
    public void visit(RuleNode variant) {
        for (StateStack<?, ?> rule : rules) {
            rule.push(variant);
        }

        // The wrapped visitor sees the node after the pushes, so the stacks already include the
        // current node.
        variant.accept(visitor);

        for (RuleNode next : variant.getChildren()) {
            next.accept(this);
        }

        for (StateStack<?, ?> rule : rules) {
            // Pops run after all children, which keeps pushes and pops paired in reverse order.
            rule.pop(variant);
        }
    }
}
