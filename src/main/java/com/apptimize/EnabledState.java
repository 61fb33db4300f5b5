/*
 * Two-valued switch that EvaluationState turns into its enabled boolean, which is true only for
 * ENABLED.
 */
package com.apptimize;

public enum EnabledState {
    ENABLED, DISABLED
}
