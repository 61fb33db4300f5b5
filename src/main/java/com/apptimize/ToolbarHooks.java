/*
 * Registers and binds Toolbar title and subtitle hooks, each converting a String value to the
 * CharSequence its reflected setter takes.
 */
package com.apptimize;

import android.widget.Toolbar;

/**
 * Bindings of the action bar's view: a Toolbar's title and subtitle.
 */
public class ToolbarHooks {
    public static void install(BindingRegistry registry) {
        registry.registerAndBind(HookFactory.create(
            "title",
            HookFactory.STANDARD,
            new StringCharSequenceConverter(),
            ReflectionUtils.findMethod(Toolbar.class, CharSequence.class, "setTitle")));
        // The subtitle hook mirrors the title hook, differing only in its name and setter.
        registry.registerAndBind(HookFactory.create(
            "subtitle",
            HookFactory.STANDARD,
            new StringCharSequenceConverter(),
            ReflectionUtils.findMethod(Toolbar.class, CharSequence.class, "setSubtitle")));
    }
}
