package com.apptimize;

import android.widget.CheckedTextView;
import android.widget.Switch;

/**
 * Bindings of toggling views shown in menus and popups: a Switch's on and off texts and a CheckedTextView's checked state.
 */
public class ToggleViewHooks {
    public static void install(BindingRegistry registry) {
        registry.registerAndBind(HookFactory.create(
            "textOn",
            HookFactory.STANDARD,
            new StringCharSequenceConverter(),
            ReflectionUtils.findMethod(Switch.class, CharSequence.class, "setTextOn")));
        registry.registerAndBind(HookFactory.create(
            "textOff",
            HookFactory.STANDARD,
            new StringCharSequenceConverter(),
            ReflectionUtils.findMethod(Switch.class, CharSequence.class, "setTextOff")));
        registry.registerAndBind(HookFactory.create(
            "checked",
            HookFactory.DEFAULT,
            Constants.forType(Boolean.class),
            ReflectionUtils.findMethod(CheckedTextView.class, Boolean.TYPE, "setChecked")));
    }
}
