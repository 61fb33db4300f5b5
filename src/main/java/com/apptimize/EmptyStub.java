/*
 * Package-private placeholder class with only an empty no-argument constructor.
 */
package com.apptimize;

class EmptyStub {
    EmptyStub() {
    }
}
