package com.apptimize;

import android.widget.ImageView;

/**
 * Bindings of image views that are not images: an ImageView's alpha level and whether it keeps its aspect.
 */
public class ImageViewHooks {
    public static void install(BindingRegistry registry) {
        registry.registerAndBind(HookFactory.create(
            "imageAlpha",
            HookFactory.STANDARD,
            new ValueAdapter(),
            ReflectionUtils.findMethod(ImageView.class, Integer.TYPE, "setImageAlpha")));
        registry.registerAndBind(HookFactory.create(
            "adjustViewBounds",
            HookFactory.STANDARD,
            Constants.forType(Boolean.class),
            ReflectionUtils.findMethod(ImageView.class, Boolean.TYPE, "setAdjustViewBounds")));
    }
}
