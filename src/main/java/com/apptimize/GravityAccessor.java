/*
 * Base for Integer gravity accessors on TextView, with shared start and end instances.
 * setGravityBits rewrites only the masked bits.
 */
package com.apptimize;

import android.widget.TextView;

public abstract class GravityAccessor implements PropertyAccessor<Integer, TextView> {
    public static final GravityAccessor gravityStart = new GravityStartAccessor(null);
    public static final GravityAccessor gravityEnd = new GravityEndAccessor(null);

    static void setGravityBits(TextView target, int value, int bits) {
        // For example, gravity 0x11 with bits 0x07 and value 0x05 gives (0x11 & ~0x07) | 0x05 =
        // 0x15.
        target.setGravity((target.getGravity() & (~bits)) | (value & bits));
    }
}
