/*
 * Reads and writes only the vertical bits of a TextView's gravity.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

/**
 * The vertical part of a TextView's gravity.
 */
class GravityEndAccessor extends GravityAccessor {
    GravityEndAccessor(Object marker) {
    }

    @Override
    public Integer get(TextView target) {
        // For example gravity CENTER (0x11) masked with 0x70 gives 0x10, CENTER_VERTICAL.
        return target.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    }

    @Override
    public void set(TextView target, Integer value) {
        setGravityBits(target, value, Gravity.VERTICAL_GRAVITY_MASK);
    }
}
