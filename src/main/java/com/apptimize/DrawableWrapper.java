/*
 * Holds a single ARGB colour int. wrap accepts only a ColorDrawable and throws an SdkException for
 * anything else, while ofColor takes the int directly. createDrawable builds a new ColorDrawable
 * on each call.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * A drawable value the SDK can write as JSON and make again: a plain colour.
 */
final class DrawableWrapper {
    private final int color;

    private DrawableWrapper(int color) {
        this.color = color;
    }

    static DrawableWrapper wrap(Drawable drawable) {
        // A null drawable also fails the instanceof test, so its exception message reads "null".
        if (!(drawable instanceof ColorDrawable)) {
            throw new SdkException(new IllegalArgumentException(String.valueOf(drawable)));
        }
        return new DrawableWrapper(((ColorDrawable) drawable).getColor());
    }

    static DrawableWrapper ofColor(int color) {
        return new DrawableWrapper(color);
    }

    int getColor() {
        return color;
    }

    Drawable createDrawable(ViewWrapper view) {
        return new ColorDrawable(color);
    }
}
