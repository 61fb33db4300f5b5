package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

// An image value of a view property.
public class BitmapValue {
    private final BitmapDrawable drawable;

    BitmapValue(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }
}
