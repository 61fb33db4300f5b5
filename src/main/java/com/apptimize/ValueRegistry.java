package com.apptimize;

/**
 * Owner of a SortedValueSet.
 */
class ValueRegistry {
}
