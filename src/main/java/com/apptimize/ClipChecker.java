/*
 * Reads whether a view group clips its children to its bounds.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

class ClipChecker
{
    @SuppressLint("NewApi")
    public static boolean clipChildren(ViewGroup group)
    {
        return group.getClipChildren();
    }
}
