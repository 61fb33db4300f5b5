/*
 * Lets ColorAdapter handle a ColorStateList as one colour: it is reduced to the components of its
 * default colour, and a new list holding a single colour is built from red, green and blue.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorStateListAdapter extends ColorAdapter<ColorStateList> {
    @Override // com.apptimize.ColorAdapter
    protected int[] toComponents(ColorStateList value) {
        // Per-state colours are ignored, and components come out in the order red, green, blue,
        // alpha.
        int defaultColor = value.getDefaultColor();
        int red = Color.red(defaultColor);
        int green = Color.green(defaultColor);
        return new int[]{red, green, Color.blue(defaultColor), Color.alpha(defaultColor)};
    }

    @Override // com.apptimize.ColorAdapter
    protected ColorStateList fromRgb(int r, int g, int b) {
        // Alpha is dropped because Color.rgb always gives an opaque colour, so (255, 0, 0) becomes
        // 0xFFFF0000.
        return ColorStateList.valueOf(Color.rgb(r, g, b));
    }

    @Override // com.apptimize.ColorAdapter
    public Class<ColorStateList> getValueClass() {
        return ColorStateList.class;
    }
}
