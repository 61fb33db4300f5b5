package com.apptimize;

import java.util.List;

/**
 * A node of the rule tree.
 */
public interface RuleNode {
    boolean accept(Visitor visitor);

    List<RuleNode> getChildren();
}
