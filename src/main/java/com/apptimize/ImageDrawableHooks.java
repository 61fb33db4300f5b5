/*
 * Registers one binding for an ImageView's image, read and written through ImageAccessor and
 * turned to and from its JSON form by a converter built on the image cache's provider.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Bindings of image-showing views: an ImageView's image, written as the image's URI in the image cache.
 */
public class ImageDrawableHooks {
    public static void install(BindingRegistry registry, ImageCache images) {
        // The accessor form of create, so the image is read through getDrawable rather than a
        // getter named from the setter.
        registry.registerAndBind(HookFactory.create(
            "image",
            new ImageAccessor(),
            new ImageJsonConverter(images.getImageProvider()),
            ReflectionUtils.findMethod(ImageView.class, Drawable.class, "setImageDrawable")));
    }

    static class ImageAccessor implements PropertyAccessor<BitmapValue, ImageView> {
        @Override
        public BitmapValue get(ImageView target) {
            Drawable drawable = target.getDrawable();
            // Only a BitmapDrawable yields a value; any other drawable reads as null, which
            // HookFactory.getValue writes as JSONObject.NULL.
            return drawable instanceof BitmapDrawable ? new BitmapValue((BitmapDrawable) drawable) : null;
        }

        @Override
        public void set(ImageView target, BitmapValue value) {
            // A null value clears the view's image.
            target.setImageDrawable(value == null ? null : value.getDrawable());
        }
    }
}
