package com.apptimize;

/**
 * Thrown when a bucket cannot be hashed from an experiment configuration's pre-filters.
 */
public class HashException extends Exception {
    public HashException(String message) {
        super(message);
    }
}
