package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

/**
 * What is recorded when a replayed call leaves another checksum than the process that made it reported.
 */
class MismatchReport extends HashMap<String, Object> {
    final Object owner;

    MismatchReport(Object owner, String clazz, String method, Object[] args, long expected, long actual) {
        super();
        this.owner = owner;

        put("class", clazz);
        put("method", method);
        put("args", Arrays.toString(args));
        put("expected", expected);
        put("actual", actual);
    }
}
