package com.apptimize;

/**
 * Told when this device leaves a variant (with the reason) or joins one.
 */
public interface UnenrollmentListener {
    void onUnenrolled(Event variant, Apptimize.UnenrollmentReason reason);

    void onEnrolled(Event variant);
}
