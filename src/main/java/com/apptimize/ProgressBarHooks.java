/*
 * Registers and binds two ProgressBar hooks: "progress" on setProgress(int) and "max" on
 * setMax(int). Both use the standard hook kind and a ValueAdapter.
 */
package com.apptimize;

import android.widget.ProgressBar;

/**
 * Bindings of progress views: a ProgressBar's progress and maximum.
 */
public class ProgressBarHooks {
    public static void install(BindingRegistry registry) {
        registry.registerAndBind(HookFactory.create(
            "progress",
            HookFactory.STANDARD,
            new ValueAdapter(),
            ReflectionUtils.findMethod(ProgressBar.class, Integer.TYPE, "setProgress")));
        registry.registerAndBind(HookFactory.create(
            "max",
            HookFactory.STANDARD,
            new ValueAdapter(),
            ReflectionUtils.findMethod(ProgressBar.class, Integer.TYPE, "setMax")));
    }
}
