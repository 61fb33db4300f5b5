/*
 * Puts the current value of the running Apptimize instance into an atomic reference, or an empty
 * string when the SDK is disabled or not started. A static block fills a two-entry key table at
 * class load, one entry for each of those checks. run always sets the reference, so a caller
 * reading it gets a value in either case.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class StringResultTask extends BaseRunnable {
    /**
     * Entry 0 is the key for Apptimize.isDisabled and entry 1 the key for Apptimize.checkStarted.
     */
    private static final String[] keys;
    /**
     * Set exactly once per run, on both branches.
     */
    final AtomicReference returnValue;
    final ValueRequest request;

    // XOR-decodes the string constants
    static {
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        // Slots fill in order: step -1 writes slot 0 and moves to step 0, and step 0 writes slot 1
        // and publishes keys.
        int step = -1;
        outer:
        while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            // A one-char input starts with the transform; other lengths start at the completion
            // check, which moves them to the transform while chars remain.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // The key is picked by pos % 5 and repeats every five characters.
                        switch (pos % 5) {
                            case 0:
                                key = 6;
                                break;
                            case 1:
                                key = 31;
                                break;
                            case 2:
                                key = 113;
                                break;
                            case 3:
                                key = 118;
                                break;
                            default:
                                key = 92;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        // One char per pass: whenever the array has chars, the loop exits after a
                        // single XOR.
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                if (end <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            // keys is published only after both slots are filled.
                            keys = decoded;
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    StringResultTask(ValueRequest valueRequest, AtomicReference returnValue) {
        this.request = valueRequest;
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        // checkStarted is skipped when the SDK is disabled, and Apptimize.instance is read only
        // once both checks pass.
        if (Apptimize.isDisabled(keys[0]) || !Apptimize.checkStarted(keys[1])) {
            // An empty string, rather than null, marks the disabled or not-started case.
            this.returnValue.set("");
        } else {
            this.returnValue.set(Apptimize.instance.getCurrentValue());
        }
    }
}
