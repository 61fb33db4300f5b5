/*
 * Backs a dynamic proxy: every call on the proxy reaches invoke, which sends the two method names
 * held at strings[1] and strings[3] to the owning CallbackBridge's onCallback and logs a warning
 * for any other method. Every path returns null to the proxy's caller, and any exception raised
 * while doing so is logged and not rethrown.
 */
package com.apptimize;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class ApptimizeProxyHandler implements InvocationHandler {
    final CallbackBridge owner;
    /**
     * Log texts and method names, filled once when the class loads.
     */
    private static final String[] strings;

    ApptimizeProxyHandler(CallbackBridge bridge) {
        this.owner = bridge;
    }

    @Override // java.lang.reflect.InvocationHandler
    public Object invoke(Object obj, Method method, Object[] args) {
        try {
            // Matching is by name only, so any overload with either name triggers the callback,
            // whatever its parameters.
            if (method.getName().equals(strings[3]) || method.getName().equals(strings[1])) {
                this.owner.onCallback();
                return null;
            }
            ApptimizeLogger.warning(CallbackBridge.TAG, strings[0] + method.getName());
            return null;
        } catch (Exception e) {
            // Failures in onCallback stop here, so the proxy's caller sees a null result instead
            // of an exception.
            ApptimizeLogger.errorForced(CallbackBridge.TAG, strings[2], e);
        }
        return null;
    }

    static {
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        // Each entry is handled on its own, and an empty entry stays empty because the loop body
        // runs only when it has characters.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each string is decoded with a five-value rolling XOR
            if (chars.length > 0) do {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 87;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 19;
                        break;
                    default:
                        key = 10;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < chars.length);
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
