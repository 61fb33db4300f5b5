/*
 * Static helpers that find the root view of an activity, a dialog or a popup window, read a root
 * view's position on screen, and test whether a view is hidden.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

public class ViewUtils
{
    private final static String TAG = ViewUtils.class.getSimpleName();
    /**
     * Prepended to the component in the warning that getRootViewOf logs for an unsupported type.
     */
    private static final String MESSAGE_PREFIX;

    // Decodes the obfuscated message prefix.
    static
    {
        char[] chars = "".toCharArray();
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
                            key = 91;
                            break;
                        case 1:
                            key = 67;
                            break;
                        case 2:
                            key = 87;
                            break;
                        case 3:
                            key = 27;
                            break;
                        default:
                            key = 94;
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
                MESSAGE_PREFIX = value;
                break;
            }
            state = 0;
        }
    }

    public static View getRootView(Activity activity)
    {
        return activity.getWindow().getDecorView().getRootView();
    }

    /**
     * Only Dialog and PopupWindow are handled. Any other object, null included, is logged and
     * gives null, so callers must handle a null result.
     */
    public static View getRootViewOf(Object component)
    {
        if(component instanceof Dialog)
        {
            return ((Dialog) component).getWindow().getDecorView().getRootView();
        }
        else if(component instanceof PopupWindow)
        {
            // A popup's root is found through its content view, not through a window decor view.
            return ((PopupWindow) component).getContentView().getRootView();
        }
        else
        {
            ApptimizeLogger.warning(TAG, MESSAGE_PREFIX + component);
        }
        return null;
    }

    public static Point getScreenLocation(View view)
    {
        // Only a root view reports its real position. Any other view gives (0, 0), so a child
        // button yields the origin, not its own position.
        if(view == view.getRootView())
        {
            // getLocationOnScreen writes x into slot 0 and y into slot 1.
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return new Point(location[0], location[1]);
        }
        else
        {
            return new Point(0, 0);
        }
    }

    public static boolean isHidden(View view)
    {
        // Both INVISIBLE and GONE count as hidden; only VISIBLE returns false, and the visibility
        // of parent views is not checked.
        return view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE;
    }
}
