package com.apptimize;

/**
 * Thrown when a configuration cannot be decoded.
 */
public class DecodeException extends RuntimeException {
    public DecodeException(String message) {
        super(message);
    }
}
