/*
 * Returns the drawable wrapped inside an InsetDrawable; the lint check for calls to newer APIs is
 * silenced on this method.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

class InsetDrawableHelper {
    @SuppressLint("NewApi")
    public static Drawable unwrapDrawable(InsetDrawable insetDrawable) {
        return insetDrawable.getDrawable();
    }
}
