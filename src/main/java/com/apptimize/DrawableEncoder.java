package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

// A JSON value that writes its image as base64 PNG data only when the JSON is written out.
class DrawableEncoder {
    final ImageJsonConverter owner;
    final BitmapDrawable drawable;

    DrawableEncoder(ImageJsonConverter owner, BitmapDrawable drawable) {
        this.owner = owner;
        this.drawable = drawable;
    }

    @Override
    public String toString() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
