/*
 * Reads and writes only the horizontal bits of a TextView's gravity, relative bits included.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

/**
 * The horizontal part of a TextView's gravity.
 */
class GravityStartAccessor extends GravityAccessor {
    GravityStartAccessor(Object marker) {
    }

    @Override
    public Integer get(TextView target) {
        // For example gravity CENTER (0x11) masked with 0x00800007 gives 0x01, CENTER_HORIZONTAL;
        // START keeps its relative bit.
        return target.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    @Override
    public void set(TextView target, Integer value) {
        setGravityBits(target, value, Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }
}
