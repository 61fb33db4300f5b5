package com.apptimize;

import java.util.Map;

final class AttributeMaps {
    private AttributeMaps() {
    }

    // True when both maps hold the same entries; null only equals null.
    static boolean sameContents(Map<?, ?> a, Map<?, ?> b) {
        return a == null ? b == null : a.equals(b);
    }
}
