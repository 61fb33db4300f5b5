/*
 * Unchecked base exception for the SDK, built with or without a cause.
 */
package com.apptimize;

public class SdkException extends RuntimeException {
    public SdkException() {
    }

    public SdkException(Throwable cause) {
        super(cause);
    }
}
