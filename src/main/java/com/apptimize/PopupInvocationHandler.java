/*
 * Hook callback for popup windows. When the hooked method runs on a PopupWindow, it finds the
 * window's root view and passes each listener on the owning hook a new Element wrapping the
 * window, with that root as the anchor. Any other receiver is reported through a formatted warning
 * and ignored.
 */
package com.apptimize;

import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

class PopupInvocationHandler extends HookCallback {

    private static final String messageFormat = decode("");

    final PopupWindowHook owner;

    PopupInvocationHandler(PopupWindowHook owner) {
        this.owner = owner;
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(String encoded) {
        // Same repeating five-key XOR as the sibling classes, with its own keys.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args) {
        // The receiver is formatted into the warning text, so its string form appears in the log.
        if (!(receiver instanceof PopupWindow)) {
            ApptimizeLogger.warning(PopupWindowHook.tag, String.format(messageFormat, receiver));
            return;
        }
        final View anchor = ViewUtils.getRootViewOf(receiver);
        // Each listener gets its own Element instance, all anchored to the same root view.
        for (ViewListener viewListener : owner.listeners) {
            viewListener.attachView(new Element(receiver, null), anchor);
        }
    }
}
