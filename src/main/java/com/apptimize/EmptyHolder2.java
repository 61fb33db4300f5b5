/*
 * Declares a package-private class with no members of its own.
 */
package com.apptimize;

class EmptyHolder2 {
}
