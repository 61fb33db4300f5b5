/*
 * Hook callback that turns an intercepted method call into a tracked event. It reads the call's
 * second argument as a String, puts it in a one-entry parameter map, and reports it to the owner
 * under the METHOD_CALL category. The package-visible constructor takes an extra access argument,
 * ignores it and delegates to the private one.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class RemoteEventHandler extends HookCallback
{
    final HookOwner owner;
    /**
     * Index 0 is the map key for the string argument; index 1 is the first argument passed to
     * track.
     */
    private static final String[] STRINGS;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        decode: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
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
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 76;
                                break;
                            case 1:
                                key = 113;
                                break;
                            case 2:
                                key = 4;
                                break;
                            case 3:
                                key = 105;
                                break;
                            default:
                                key = 7;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int at = limit;
                    switch (current) {
                        case 0:
                            target[index] = value;
                            STRINGS = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    private RemoteEventHandler(HookOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        // The intercepted call must have at least two arguments, and the second must be a String
        // or null; otherwise this line throws. The method and receiver are not used.
        String value = (String) args[1];

        // A new map is built for each call, so no parameters carry over from one event to the
        // next.
        Map<String, String> params = new HashMap<String, String>();
        params.put(STRINGS[0], value);

        owner.track(STRINGS[1], EventCategory.METHOD_CALL, params);
    }

    /**
     * The access argument only selects this constructor; its value is not used.
     */
    RemoteEventHandler(HookOwner owner, RemoteEventAccess access)
    {
        this(owner);
    }
}
