package com.apptimize;

/**
 * A binding's value could not be read or written on a view.
 */
public class ResolveException extends Exception {
    public ResolveException(String message) {
        super(message);
    }

    public ResolveException(String message, Throwable cause) {
        super(message, cause);
    }
}
