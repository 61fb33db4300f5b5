/*
 * Interface for supplying a list of string keys through getKeys.
 */
package com.apptimize;

import java.util.List;

public interface KeyProvider {
    List<String> getKeys();
}
