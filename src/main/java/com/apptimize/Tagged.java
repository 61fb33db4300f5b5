/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.apptimize;

public interface Tagged {
}
