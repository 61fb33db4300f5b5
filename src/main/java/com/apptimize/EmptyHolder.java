/*
 * Package-private class with no state and only an empty constructor.
 */
package com.apptimize;

class EmptyHolder {
    EmptyHolder() {
    }
}
