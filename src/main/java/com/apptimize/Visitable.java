package com.apptimize;

import java.util.List;

/**
 * A rule-tree node with targeting: it is tracked when any of its "any" conditions holds
 * and visible when all of its "all" conditions hold.
 */
public interface Visitable extends RuleNode {
    List<Condition> getAnyConditions();

    List<Condition> getAllConditions();
}
