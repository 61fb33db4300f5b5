/*
 * Interface with a single method that returns entry names as a list of strings.
 */
package com.apptimize;

import java.util.List;

interface EntryCatalog {
    List<String> getEntryNames();
}
