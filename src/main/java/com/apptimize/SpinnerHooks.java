package com.apptimize;

import android.widget.Spinner;

/**
 * Bindings of adapter views: a Spinner's prompt.
 */
public class SpinnerHooks {
    public static void install(BindingRegistry registry) {
        registry.registerAndBind(HookFactory.create(
            "prompt",
            HookFactory.STANDARD,
            new StringCharSequenceConverter(),
            ReflectionUtils.findMethod(Spinner.class, CharSequence.class, "setPrompt")));
    }
}
