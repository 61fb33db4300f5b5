package com.apptimize;

import android.content.res.ColorStateList;
import android.widget.TextView;

/**
 * Bindings of TextView: its text, hint, text colour and the horizontal and vertical parts of its gravity.
 */
public class TextHooks {
    public static void install(BindingRegistry registry) {
        registry.registerAndBind(HookFactory.create(
            "text",
            HookFactory.STANDARD,
            new StringCharSequenceConverter(),
            ReflectionUtils.findMethod(TextView.class, CharSequence.class, "setText")));
        registry.registerAndBind(HookFactory.create(
            "hint",
            HookFactory.STANDARD,
            new StringCharSequenceConverter(),
            ReflectionUtils.findMethod(TextView.class, CharSequence.class, "setHint")));
        registry.registerAndBind(HookFactory.create(
            "textColor",
            new TextColorAccessor(),
            new IntColorAdapter(),
            ReflectionUtils.findMethod(TextView.class, Integer.TYPE, "setTextColor")));
        registry.registerAndBind(HookFactory.create(
            "textColors",
            new TextColorsAccessor(),
            new ColorStateListAdapter(),
            ReflectionUtils.findMethod(TextView.class, ColorStateList.class, "setTextColor")));
        registry.registerAndBind(HookFactory.create(
            "gravityStart",
            GravityAccessor.gravityStart,
            new ValueAdapter(),
            ReflectionUtils.findMethod(TextView.class, Integer.TYPE, "setGravity")));
        registry.registerAndBind(HookFactory.create(
            "gravityEnd",
            GravityAccessor.gravityEnd,
            new ValueAdapter(),
            ReflectionUtils.findMethod(TextView.class, Integer.TYPE, "setGravity")));
    }

    static class TextColorAccessor implements PropertyAccessor<Integer, TextView> {
        @Override
        public Integer get(TextView target) {
            return target.getCurrentTextColor();
        }

        @Override
        public void set(TextView target, Integer value) {
            target.setTextColor(value);
        }
    }

    static class TextColorsAccessor implements PropertyAccessor<ColorStateList, TextView> {
        @Override
        public ColorStateList get(TextView target) {
            return target.getTextColors();
        }

        @Override
        public void set(TextView target, ColorStateList value) {
            target.setTextColor(value);
        }
    }
}
