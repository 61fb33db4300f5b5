package com.apptimize;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Bindings whose values are in the units of the app's resources: a TextView's text size in scaled pixels.
 */
public class TextSizeHooks {
    public static void install(BindingRegistry registry, Resources resources) {
        registry.registerAndBind(HookFactory.create(
            "textSize",
            new TextSizeAccessor(resources),
            new FloatNumberConverter(),
            ReflectionUtils.findMethod(TextView.class, Float.TYPE, "setTextSize")));
    }

    static class TextSizeAccessor implements PropertyAccessor<Float, TextView> {
        private final Resources resources;

        TextSizeAccessor(Resources resources) {
            this.resources = resources;
        }

        @Override
        public Float get(TextView target) {
            return target.getTextSize() / resources.getDisplayMetrics().scaledDensity;
        }

        @Override
        public void set(TextView target, Float value) {
            target.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
        }
    }
}
