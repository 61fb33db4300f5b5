package com.apptimize;

import java.util.HashSet;

// The names of the view properties whose values are images. Like the code's other names they are hidden, and blank.
class ExcludedNameSet extends HashSet<String> {
    ExcludedNameSet() {
        add("");
    }
}
