package com.apptimize;

import java.util.List;

/**
 * A node of the rule tree.
 */
public interface Variant {
    boolean accept(Visitor visitor);

    List<Variant> getChildren();
}
