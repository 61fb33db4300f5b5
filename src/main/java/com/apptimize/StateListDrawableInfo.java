package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

/**
 * A state list drawable with the state sets that are kept aside rather than drawn.
 */
final class StateListDrawableInfo {
    private final StateListDrawable drawable;
    private final List<int[]> keptStates;

    StateListDrawableInfo(Object source, StateListDrawable drawable, List<int[]> keptStates) {
        this.drawable = drawable;
        this.keptStates = keptStates;
    }

    int getStateCount() {
        return drawable.getStateCount();
    }

    int[] getStateSet(int index) {
        return drawable.getStateSet(index);
    }

    Drawable getStateDrawable(int index) {
        return drawable.getStateDrawable(index);
    }

    StateListDrawable getDrawable() {
        return drawable;
    }

    List<int[]> getKeptStates() {
        return keptStates;
    }
}
