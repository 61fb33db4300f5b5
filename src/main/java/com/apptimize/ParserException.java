/*
 * Checked exception that carries another throwable as its cause.
 */
package com.apptimize;

class ParserException extends Exception {
    ParserException(Throwable cause) {
        super(cause);
    }
}
