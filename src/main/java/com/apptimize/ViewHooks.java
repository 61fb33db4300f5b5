/*
 * Registers five View properties with the binding registry, each pairing a property name, an
 * accessor, a converter from its JSON form and the View setter found by reflection. Visibility and
 * alpha use the standard accessor, enabled the default one, and the two background properties
 * their own accessors, which read the background only when it is of the matching drawable type.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.util.ArrayList;

/**
 * Bindings of every View: visibility, alpha, enabled state, and its background as a colour or a state list.
 */
public class ViewHooks {
    public static void install(BindingRegistry registry, Resources resources, ImageCache images) {
        registry.registerAndBind(HookFactory.create(
            "visibility",
            HookFactory.STANDARD,
            new ValueAdapter(),
            ReflectionUtils.findMethod(View.class, Integer.TYPE, "setVisibility")));
        registry.registerAndBind(HookFactory.create(
            "alpha",
            HookFactory.STANDARD,
            new FloatNumberConverter(),
            ReflectionUtils.findMethod(View.class, Float.TYPE, "setAlpha")));
        registry.registerAndBind(HookFactory.create(
            "enabled",
            HookFactory.DEFAULT,
            Constants.forType(Boolean.class),
            ReflectionUtils.findMethod(View.class, Boolean.TYPE, "setEnabled")));
        // setBackgroundColor replaces any background that is not already a colour drawable.
        registry.registerAndBind(HookFactory.create(
            "backgroundColor",
            new BackgroundColorAccessor(),
            new IntColorAdapter(),
            ReflectionUtils.findMethod(View.class, Integer.TYPE, "setBackgroundColor")));
        registry.registerAndBind(HookFactory.create(
            "backgroundStates",
            new BackgroundStatesAccessor(),
            new StateListConverter(new ConverterContext(resources)),
            ReflectionUtils.findMethod(View.class, Drawable.class, "setBackground")));
    }

    static class BackgroundColorAccessor implements PropertyAccessor<Integer, View> {
        @Override
        public Integer get(View target) {
            Drawable background = target.getBackground();
            // A background that is not a plain colour, including none, reads as null rather than a
            // colour.
            return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : null;
        }

        @Override
        public void set(View target, Integer value) {
            target.setBackgroundColor(value);
        }
    }

    static class BackgroundStatesAccessor implements PropertyAccessor<StateListDrawableInfo, View> {
        @Override
        public StateListDrawableInfo get(View target) {
            Drawable background = target.getBackground();
            // The state info starts with an empty list of state sets; any other background, or
            // none, reads as null.
            return background instanceof StateListDrawable
                    ? new StateListDrawableInfo(target, (StateListDrawable) background, new ArrayList<int[]>()) : null;
        }

        @Override
        public void set(View target, StateListDrawableInfo value) {
            // A null value clears the view's background.
            target.setBackground(value == null ? null : value.getDrawable());
        }
    }
}
