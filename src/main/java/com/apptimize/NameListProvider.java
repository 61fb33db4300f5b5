/*
 * Supplies a list of names on request; the implementation decides which names.
 */
package com.apptimize;

import java.util.List;

interface NameListProvider {
    List<String> getNames();
}
