package com.apptimize;

// A value that does not convert to what its property takes.
class ConversionException extends RuntimeException {
    ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
