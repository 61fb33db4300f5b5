/*
 * Raw TreeSet that also keeps a reference to its owning ValueRegistry.
 */
package com.apptimize;

import java.util.TreeSet;

class SortedValueSet extends TreeSet {
    final ValueRegistry owner;

    SortedValueSet(final ValueRegistry owner) {
        this.owner = owner;
    }
}
