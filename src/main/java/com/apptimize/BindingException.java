package com.apptimize;

/**
 * A value could not be converted for a binding.
 */
public class BindingException extends ResolveException {
    public BindingException(String message) {
        super(message);
    }
}
