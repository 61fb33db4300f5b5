/*
 * Hook callback that, whenever the hooked method fires, stops the owning preview session, sets its
 * controller's status to CLOSED and logs an error under the session's tag. The logged text is
 * produced once, when the class loads, by the local decode routine.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ActionInvocationHandler extends HookCallback {

    private static final String message = decode("");

    final PreviewSession owner;

    ActionInvocationHandler(PreviewSession owner) {
        this.owner = owner;
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with one of five keys, chosen by its index modulo 5, so the key
        // sequence repeats every five characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void invoke(Method method, final Object receiver, Object[] args) {
        // The method and its arguments are ignored, so any call through this hook closes the
        // session.
        owner.stop();
        owner.controller.getStatus().set(Status.CLOSED);
        ApptimizeLogger.error(PreviewSession.tag, message);
    }
}
