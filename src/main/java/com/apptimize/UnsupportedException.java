package com.apptimize;

/**
 * The view has no way to read the binding's value.
 */
public class UnsupportedException extends ResolveException {
    public UnsupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
