/*
 * Lets ColorAdapter handle packed int colours, split into red, green, blue, alpha and rebuilt from
 * red, green and blue.
 */
package com.apptimize;

import android.graphics.Color;

public class IntColorAdapter extends ColorAdapter<Integer> {
    @Override // com.apptimize.ColorAdapter
    protected int[] toComponents(Integer value) {
        // Unboxes value for each component, so a null Integer throws.
        int[] components = {Color.red(value.intValue()), Color.green(value.intValue()),
            Color.blue(value.intValue()), Color.alpha(value.intValue())};
        return components;
    }

    @Override // com.apptimize.ColorAdapter
    protected Integer fromRgb(int r, int g, int b) {
        // Always opaque, because Color.rgb sets alpha to 255.
        return Color.rgb(r, g, b);
    }

    @Override // com.apptimize.ColorAdapter
    public Class<Integer> getValueClass() {
        return Integer.class;
    }
}
